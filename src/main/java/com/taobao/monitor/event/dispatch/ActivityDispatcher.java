/*
 * Passes activity lifecycle events on to registered ActivityListeners. Each dispatch method
 * captures its arguments as final fields in an anonymous ListenerCall and hands that call to the
 * inherited dispatch. The ListenerCall makes the matching listener callback with the same activity
 * and timestamp. The started and stopped events map to the callbacks named onActivityStarted2 and
 * onActivityStopped2.
 */
package com.taobao.monitor.event.dispatch;

import android.app.Activity;

import java.util.Map;

public class ActivityDispatcher extends ListenerDispatcher<ActivityDispatcher.ActivityListener> {
    
    /**
     * The param map goes to listeners as-is, with the same reference, so any change a listener
     * makes to it is seen by later listeners.
     */
    public void dispatchActivityCreated(final Activity activity, final Map<String, Object> param, final long timestamp) {
        dispatch(new ListenerCall<ActivityListener>() {
            @Override
            public void call(ActivityListener activityListener) {
                activityListener.onActivityCreated(activity, param, timestamp);
            }
        });
    }

    /**
     * Calls onActivityStarted2 rather than a method named onActivityStarted; ActivityTracker
     * relies on this to count started activities.
     */
    public void dispatchActivityStarted(final Activity activity, final long timestamp) {
        dispatch(new ListenerCall<ActivityListener>() {
            @Override
            public void call(ActivityListener activityListener) {
                activityListener.onActivityStarted2(activity, timestamp);
            }
        });
    }

    public void dispatchActivityResumed(final Activity activity, final long timestamp) {
        dispatch(new ListenerCall<ActivityListener>() {
            @Override
            public void call(ActivityListener activityListener) {
                activityListener.onActivityResumed(activity, timestamp);
            }
        });
    }

    public void dispatchActivityPaused(final Activity activity, final long timestamp) {
        dispatch(new ListenerCall<ActivityListener>() {
            @Override
            public void call(ActivityListener activityListener) {
                activityListener.onActivityPaused(activity, timestamp);
            }
        });
    }

    /**
     * Calls onActivityStopped2; ActivityTracker pairs it with the started event to keep its count
     * balanced.
     */
    public void dispatchActivityStopped(final Activity activity, final long timestamp) {
        dispatch(new ListenerCall<ActivityListener>() {
            @Override
            public void call(ActivityListener activityListener) {
                activityListener.onActivityStopped2(activity, timestamp);
            }
        });
    }

    public void dispatchActivityDestroyed(final Activity activity, final long timestamp) {
        dispatch(new ListenerCall<ActivityListener>() {
            @Override
            public void call(ActivityListener activityListener) {
                activityListener.onActivityDestroyed(activity, timestamp);
            }
        });
    }

    /**
     * Callback set that ActivityTracker implements; every callback takes the activity and a
     * caller-supplied timestamp.
     */
    public interface ActivityListener {
            void onActivityCreated(Activity activity, Map<String, Object> param, long timestamp);

            void onActivityStarted2(Activity activity, long timestamp);

            void onActivityResumed(Activity activity, long timestamp);

            void onActivityPaused(Activity activity, long timestamp);

            void onActivityStopped2(Activity activity, long timestamp);

            void onActivityDestroyed(Activity activity, long timestamp);

    }

}
