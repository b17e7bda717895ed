/*
 * Installs one application-wide lifecycle callback that adds the listening float to each activity
 * when it starts or resumes and removes it when it pauses or stops. A static flag stops a second
 * callback from being added. When an activity is destroyed and ActivityStack reports no activities
 * left, the callback unregisters itself and clears the flag, so a later call installs a fresh
 * callback.
 */
package com.norveza.view;

import android.app.Activity;

import com.norveza.support.global.app.ActivityLifecycleAdapter;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppContextHolder;

public class ActivityLifecycleRegistrar {

    /**
     * True from registration until the callback removes itself; while it is true, further
     * registration calls return at once.
     */
    private static boolean callbacksRegistered;

    public static void registerActivityLifecycleCallbacks() {
        if (callbacksRegistered) {
            return;
        }
        callbacksRegistered = true;
        AppContextHolder.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                ListenBookFloatManager.getInstance().showFloatView(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                ListenBookFloatManager.getInstance().showFloatView(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                ListenBookFloatManager.getInstance().hideFloatView(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                ListenBookFloatManager.getInstance().hideFloatView(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                // Checked on every destroy; clearing the flag after unregistering lets the next
                // registerActivityLifecycleCallbacks call register again instead of returning
                // early.
                if (ActivityStack.isStackEmpty()) {
                    AppContextHolder.getApplication().unregisterActivityLifecycleCallbacks(this);
                    callbacksRegistered = false;
                }
            }
        });
    }
}
