/*
 * Singleton that overlays a FloatLayer on the current activity's content to show tracking events
 * live. Its constructor registers a tracker listener and activity lifecycle callbacks. The
 * listener turns each sent event into a JSON log entry and routes it to the click, exposure or
 * other list by event type. setFloatVisible stores the wanted state, and each resumed activity
 * re-attaches the layer while that state is on. Destroying the activity the layer was built with
 * drops the layer, so the next show builds a new one.
 */
package com.norveza.developer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.log.statistics.StatisticsLogManager;
import com.norveza.support.global.app.ActivityLifecycleAdapter;
import com.norveza.support.global.app.AppContextHolder;

public class DebugFloatManager {

    /**
     * Created eagerly, so the constructor runs when the class is first used, and
     * AppContextHolder.getApplication() must already return the application by then.
     */
    private static DebugFloatManager instance = new DebugFloatManager();

    private boolean enabled = false;
    /**
     * Shared by show/hide, the tracker listener and the lifecycle callbacks. It is null before the
     * first show and after its activity is destroyed; events sent during those times are dropped,
     * not buffered.
     */
    private FloatLayer floatLayer;

    public static DebugFloatManager getInstance() {
        return instance;
    }

    /**
     * The requested state, not whether the layer is attached: hideFloat leaves it unchanged, and
     * onActivityResumed reads it.
     */
    private boolean floatVisible;

    public boolean isFloatVisible() {
        return floatVisible;
    }

    /**
     * The flag is set before attaching or detaching, so later resumes follow the new state.
     */
    public void setFloatVisible(Activity activity, boolean visible) {
        this.floatVisible = visible;
        if (visible) {
            showFloat(activity);
        } else {
            hideFloat();
        }
    }

    private DebugFloatManager() {
        StatisticsLogManager.getInstance().setListener(new StatisticsLogManager.LogListener() {
        });
        TrackerManager.getInstance().setListener(new TrackerManager.SendListener() {
            @Override
            public void onEventSent(TrackerManager.TrackerEvent event) {
                if (floatLayer != null) {
                    if (event instanceof TrackerManager.CtrlEvent) {
                        // All three branches build the same "UT" entry from the event's JSON and
                        // differ only in the target list; for example, a CtrlEvent goes to
                        // appendUtClickLog.
                        String dataMap = new Gson().toJson(event.build());
                        StatisticsLogManager.LogEntry entry = new StatisticsLogManager.LogEntry("UT", StatisticsLogManager.LogEntry.currentTime(), "Log", dataMap);
                        floatLayer.appendUtClickLog(entry);
                    } else if (event instanceof TrackerManager.ExposeEvent) {
                        String dataMap = new Gson().toJson(event.build());
                        StatisticsLogManager.LogEntry entry = new StatisticsLogManager.LogEntry("UT", StatisticsLogManager.LogEntry.currentTime(), "Log", dataMap);
                        floatLayer.appendUtExpLog(entry);
                    } else {
                        String dataMap = new Gson().toJson(event.build());
                        StatisticsLogManager.LogEntry entry = new StatisticsLogManager.LogEntry("UT", StatisticsLogManager.LogEntry.currentTime(), "Log", dataMap);
                        floatLayer.appendUtOtherLog(entry);
                    }
                }
            }
        });
        // Registered once for the life of the process, because the singleton is never replaced.
        AppContextHolder.getApplication().registerActivityLifecycleCallbacks(new DebugLifecycleCallbacks());
    }

    public void showFloat(Activity activity) {
        if (floatLayer == null) {
            // Created with an activity and reused for later ones until that activity is destroyed.
            floatLayer = new FloatLayer(activity);
        }

        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // Casts the android.R.id.content view to FrameLayout.
        FrameLayout content = (FrameLayout) decorView.findViewById(android.R.id.content);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Removing it from its parent first (this activity's content or an earlier one's) lets it
        // be re-added instead of attached twice.
        if (floatLayer.getParent() != null) {
            ((ViewGroup) floatLayer.getParent()).removeView(floatLayer);
        }
        // MATCH_PARENT covers the whole content area, and adding the layer last puts it above the
        // page's own views.
        content.addView(floatLayer, params);

    }

    /**
     * Detaches the layer but keeps the object and its logs for the next show. Does nothing when
     * there is no layer or it is not attached.
     */
    public void hideFloat() {
        if (floatLayer != null && floatLayer.getParent() != null) {
            ((FrameLayout) floatLayer.getParent()).removeView(floatLayer);
        }
    }

    /**
     * 浮层打开时，把它挂到每个进入前台的页面上。
     */
    private class DebugLifecycleCallbacks extends ActivityLifecycleAdapter {
        @Override
        public void onActivityResumed(Activity activity) {
            if (floatVisible) {
                // Moves the shared layer into whichever activity comes to the front.
                showFloat(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Acts only for the activity whose context built the layer. Example: the layer is
            // built in A and moved to B; when A is destroyed, the layer is removed from B and
            // nulled, and B's next resume builds a new layer with B's context.
            if (floatLayer != null && floatLayer.getContext() == activity) {
                hideFloat();
                floatLayer = null;
            }
        }
    }
}
