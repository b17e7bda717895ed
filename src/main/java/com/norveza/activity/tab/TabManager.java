/*
 * Runs one process-wide manager that hears every activity lifecycle event and forwards it to
 * registrations matched by activity class. A registration binds weakly to the first created or
 * resumed instance of its class and then gets that activity's pause, resume and destroy events.
 * switchTab updates the activity's TabState, whose shared listener sends enter and exit calls to
 * registrations bound to that activity.
 */
package com.norveza.activity.tab;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.norveza.activity.tab.TabPage.TabState;
import com.norveza.support.global.app.ActivityLifecycleAdapter;
import com.norveza.support.global.app.AppContextHolder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TabManager {
    /**
     * Eager creation registers the lifecycle callbacks on first use of the class, so
     * AppContextHolder must already hold the application by then.
     */
    private static final TabManager INSTANCE = new TabManager();

    public static TabManager getInstance() {
        return INSTANCE;
    }

    private final List<TabRegistration> listenerList = new CopyOnWriteArrayList<>();
    /**
     * One state per TabPage activity, created lazily by getTabState and removed on destroy.
     */
    private final Map<Activity, TabState> activityStates = new ConcurrentHashMap<>();
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A registration binds only once; after its activity is collected it stays bound and
            // is skipped here.
            for (TabRegistration reg : listenerList) {
                if (!reg.isBound() && reg.activityClass.isInstance(activity)) {
                    reg.bind(activity);
                }
            }

            // Every TabPage gets the shared listener whether or not a registration matched it;
            // addListener ignores repeats.
            if (activity instanceof TabPage) {
                getTabState(activity).addListener(tabChangeListener);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (TabRegistration reg : listenerList) {
                // Binding on resume also covers activities created before these callbacks were
                // registered.
                if (!reg.isBound() && reg.activityClass.isInstance(activity)) {
                    reg.bind(activity);

                    if (activity instanceof TabPage) {
                        getTabState(activity).addListener(tabChangeListener);
                    }
                }

                if (reg.getActivity() == activity) {
                    // A named registration on a TabPage hears resume only while its tab is
                    // current, e.g. tabName "home" is skipped while the page shows "mine"; pause
                    // below uses the same rule.
                    if (!TextUtils.isEmpty(reg.tabName) && activity instanceof TabPage) {
                        if (TextUtils.equals(reg.tabName, ((TabPage) activity).getCurrentTabName())) {
                            reg.callback.onResume(activity);
                        }
                    } else {
                        reg.callback.onResume(activity);
                    }
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (TabRegistration reg : listenerList) {
                if (reg.getActivity() == activity) {
                    if (!TextUtils.isEmpty(reg.tabName) && activity instanceof TabPage) {
                        if (TextUtils.equals(reg.tabName, ((TabPage) activity).getCurrentTabName())) {
                            reg.callback.onPause(activity);
                        }
                    } else {
                        reg.callback.onPause(activity);
                    }
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof TabPage) {
                TabState tabState = getTabState(activity);
                tabState.removeListener(tabChangeListener);

                activityStates.remove(activity);
            }

            for (TabRegistration reg : listenerList) {
                if (reg.getActivity() == activity) {
                    reg.callback.onDestroy(activity);
                }
            }
        }
    };
    private final OnTabChangeListener tabChangeListener = new OnTabChangeListener() {
        @Override
        public void onTabChanged(Activity activity, String newTabName, String lastTabName) {
            // Example: switching "home" to "mine" sends onTabEnter to bound registrations named
            // "mine" and onTabExit to those named "home".
            for (TabRegistration reg : listenerList) {
                if (reg.getActivity() == activity) {
                    if (TextUtils.equals(newTabName, reg.tabName)) {
                        reg.callback.onTabEnter(activity, newTabName);
                    }
                    if (TextUtils.equals(lastTabName, reg.tabName)) {
                        reg.callback.onTabExit(activity, lastTabName);
                    }
                }
            }
        }
    };

    /**
     * Field initializers run before this body, so both callback objects exist when registration
     * publishes them.
     */
    private TabManager() {
        AppContextHolder.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private TabState getTabState(Activity activity) {
        TabState tabState = activityStates.get(activity);
        if (tabState == null) {
            tabState = new TabState(activity);
            activityStates.put(activity, tabState);
        }

        return tabState;
    }

    /**
     * Non-TabPage activities are ignored.
     */
    public void switchTab(Activity activity, String newTabName) {
        if (activity instanceof TabPage) {
            getTabState(activity).notifyTabChanged(newTabName);
        }
    }
}
