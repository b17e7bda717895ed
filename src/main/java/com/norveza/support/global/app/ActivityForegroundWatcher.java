/*
 * Counts activities that have been started and not yet stopped, and reports a foreground change
 * only when that count moves between zero and non-zero. onActivityStarted raises the count and
 * onActivityStopped lowers it, holding it at zero or above. Each change goes to
 * notifyForegroundChanged, which logs it and forwards it to the ForegroundMonitor singleton;
 * subclasses may override that hook.
 */
package com.norveza.support.global.app;

import android.app.Activity;
import android.util.Log;

public class ActivityForegroundWatcher extends ActivityLifecycleAdapter {

    private int activityCount = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment leaves the old value in count, so only the 0 to 1 step notifies, and
        // isForeground() already reads true at that point.
        int count = activityCount++;
        Log.i("ActivityLifecycle", "    onActivityStarted() current activity count = " + activityCount);
        if (count == 0) {
            notifyForegroundChanged(activity, isForeground());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // count keeps the value from before the decrement, so only a real 1 to 0 step notifies; a
        // stray stop that goes from 0 to -1 and is reset to 0 stays silent.
        int count = activityCount--;
        if (activityCount < 0) {
            // 减少后计数为负，则强制重置到0
            activityCount = 0;
        }
        Log.i("ActivityLifecycle", "    onActivityStopped() current activity count = " + activityCount);
        if (count > 0 && activityCount == 0) {
            notifyForegroundChanged(activity, isForeground());
        }
    }

    /**
     * 获取当前可见Activity数量
     *
     * @return int 0代表无Activity可见
     */
    public int getActivityCount() {
        return activityCount;
    }

    /**
     * 判断是否在前台
     *
     * @return <tt>true</tt> 前台/可见的
     */
    public boolean isForeground() {
        return getActivityCount() > 0;
    }

    /**
     * 通知前后台状态变化
     *
     * @param activity activity
     * @param isForeground isForeground
     */
    protected void notifyForegroundChanged(Activity activity, boolean isForeground) {
        Log.i("ActivityLifecycle", "    onForegroundChanged() isForeground = " + isForeground);
        ForegroundMonitor.getInstance().dispatchForeground(activity, isForeground);
    }
}
