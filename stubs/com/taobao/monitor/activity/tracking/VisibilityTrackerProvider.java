/*
 * Stand-in for the Taobao APM's com.taobao.monitor.activity.tracking.VisibilityTrackerProvider.
 */
package com.taobao.monitor.activity.tracking;

import com.taobao.monitor.core.ApmSwitches;
import com.taobao.monitor.impl.activity.ObjectPool;

class VisibilityTrackerProvider implements ObjectPool<VisibilityTracker> {
    @Override
    public VisibilityTracker obtain() {
        return ApmSwitches.enableFps ? new VisibilityTracker() : null;
    }
}
