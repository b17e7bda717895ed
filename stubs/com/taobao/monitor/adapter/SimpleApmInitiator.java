/*
 * Stand-in for the Taobao APM's com.taobao.monitor.adapter.SimpleApmInitiator: starts the APM
 * pieces the tree holds. It sets the APM context and log, registers the activity and low-memory
 * dispatchers in ProxyRegistry, adds the activity tracker, and feeds it the application's activity
 * lifecycle.
 */
package com.taobao.monitor.adapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.taobao.monitor.activity.tracking.ActivityTracker;
import com.taobao.monitor.adapter.config.AdapterConfig;
import com.taobao.monitor.adapter.log.ApmLogAdapter;
import com.taobao.monitor.core.ApmContext;
import com.taobao.monitor.event.dispatch.ActivityDispatcher;
import com.taobao.monitor.event.dispatch.LowMemoryDispatcher;
import com.taobao.monitor.event.dispatch.ProxyRegistry;
import com.taobao.monitor.impl.logger.LogUtil;
import com.taobao.monitor.impl.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public class SimpleApmInitiator {

    public static final String ACTIVITY_DISPATCHER = "ACTIVITY_LIFECYCLE_DISPATCHER";
    public static final String LOW_MEMORY_DISPATCHER = "APPLICATION_LOW_MEMORY_DISPATCHER";

    public void init(Application application, HashMap<String, Object> params) {
        if (AdapterConfig.init || !AdapterConfig.enabled) {
            return;
        }
        AdapterConfig.init = true;
        ApmContext.getInstance().setContext(application).setNamespace(application.getPackageName());
        LogUtil.setLogger(new ApmLogAdapter());
        LogUtil.log("SimpleApmInitiator", "init", params);

        final ActivityDispatcher activityDispatcher = new ActivityDispatcher();
        activityDispatcher.addListener(new ActivityTracker());
        ProxyRegistry.register(ACTIVITY_DISPATCHER, activityDispatcher);

        ProxyRegistry.register(LOW_MEMORY_DISPATCHER, new LowMemoryDispatcher());

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                Map<String, Object> param = new HashMap<>();
                param.put("pageName", activity.getClass().getSimpleName());
                activityDispatcher.dispatchActivityCreated(activity, param, TimeUtil.currentTimeMillis());
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                activityDispatcher.dispatchActivityStarted(activity, TimeUtil.currentTimeMillis());
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                activityDispatcher.dispatchActivityResumed(activity, TimeUtil.currentTimeMillis());
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                activityDispatcher.dispatchActivityPaused(activity, TimeUtil.currentTimeMillis());
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                activityDispatcher.dispatchActivityStopped(activity, TimeUtil.currentTimeMillis());
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                activityDispatcher.dispatchActivityDestroyed(activity, TimeUtil.currentTimeMillis());
            }
        });
    }
}
