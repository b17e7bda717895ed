/*
 * Stand-in for the Taobao APM's com.taobao.monitor.activity.tracking.PageTracker: times one page
 * from creation to its first resume and logs each step.
 */
package com.taobao.monitor.activity.tracking;

import android.app.Activity;

import com.taobao.monitor.impl.logger.LogUtil;

import java.util.Map;

public class PageTracker implements ActivityTracker.PageLifecycleListener {

    private long createdTime;
    private boolean loaded;

    public void onPageCreated(Activity activity, Map<String, Object> bundle, long timestamp) {
        createdTime = timestamp;
        loaded = false;
        LogUtil.log("PageTracker", "created", activity.getClass().getName());
    }

    @Override
    public void onPageStarted(Activity activity, long timestamp) {
    }

    @Override
    public void onPageResumed(Activity activity, long timestamp) {
        if (!loaded) {
            loaded = true;
            LogUtil.log("PageTracker", "loaded", activity.getClass().getName(), timestamp - createdTime);
        }
    }

    @Override
    public void onPagePaused(Activity activity, long timestamp) {
    }

    @Override
    public void onPageStopped(Activity activity, long timestamp) {
    }

    @Override
    public void onPageDestroyed(Activity activity, long timestamp) {
        LogUtil.log("PageTracker", "destroyed", activity.getClass().getName());
    }
}
