/*
 * Stand-in for the Taobao APM's com.taobao.monitor.activity.tracking.VisibilityTracker: logs how
 * long an activity stayed visible.
 */
package com.taobao.monitor.activity.tracking;

import android.app.Activity;

import com.taobao.monitor.impl.logger.LogUtil;
import com.taobao.monitor.impl.util.TimeUtil;

public class VisibilityTracker implements ActivityTracker.ActivityVisibilityListener {

    private long startTime;

    @Override
    public void onActivityStarted(Activity activity) {
        startTime = TimeUtil.currentTimeMillis();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.log("VisibilityTracker", activity.getClass().getName(), TimeUtil.currentTimeMillis() - startTime);
    }
}
