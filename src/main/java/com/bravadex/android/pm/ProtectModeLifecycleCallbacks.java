/*
 * Counts started activities to detect when the app enters or leaves the foreground, and at each
 * such transition shows or removes the protect-mode overlay if the stored switch is on.
 * ProtectModeEngine.init registers one instance for the application.
 */
package com.bravadex.android.pm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class ProtectModeLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities started but not yet stopped; onActivityStopped clamps it at 0.
     */
    private int activityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment keeps the old value, so count is 0 only for the first activity
        // started from the background. Example: 0 to 1 calls handleProtectMode(true), and starting
        // a second activity, 1 to 2, does nothing.
        int count = activityCount++;
        if (ProtectModeEngine.isDebug()) {
            Log.i("ActivityLifecycleCallba", "onActivityStarted:  mActivityCount:" + activityCount);
        }

        if (count == 0) {
            handleProtectMode(isForeground());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (ProtectModeEngine.isDebug()) {
            Log.i("ActivityLifecycleCallba", "onActivityStopped: mActivityCount:" + activityCount);
        }
        // count holds the value before the decrement, so the overlay closes only on the step from
        // 1 to 0. A stop that arrives at 0 goes to -1, is clamped back to 0 and, with count 0,
        // triggers nothing.
        int count = activityCount--;
        if (activityCount < 0) {
            activityCount = 0;
        }
        if (count > 0 && activityCount == 0) {
            handleProtectMode(isForeground());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 获取正在显示的Activity的数量
     *
     * @return 正在显示的Activity的数量
     */
    public int getActivityCount() {
        return activityCount;
    }

    /**
     * 当前程序是否处于前台
     *
     * @return true:处于前台，false:非前台
     */
    public boolean isForeground() {
        return getActivityCount() > 0;
    }

    /**
     * Protected so that a subclass can change what happens at a transition; the default applies
     * the overlay.
     */
    protected void handleProtectMode(boolean isForeground) {
        applyProtectMode(isForeground);
    }

    private void applyProtectMode(boolean isForeground) {
        if (ProtectModeEngine.isDebug()) {
            Log.d("ActivityLifecycleCallba", "handleProtectMode() called with: isForeground = [" + isForeground + "]");
        }
        // With the switch off, transitions change nothing.
        if (ProtectModeUtils.isProtectModeEnabled()) {
            if (isForeground) {
                ProtectModeUtils.openProtectMode(ProtectModeEngine.getContext());
            } else {
                // reset drops the cached window manager, view and params after the removal, so the
                // next foreground entry builds them again.
                ProtectModeUtils.closeProtectMode(ProtectModeEngine.getContext());
                ProtectModeUtils.reset();
            }
        }
    }
}
