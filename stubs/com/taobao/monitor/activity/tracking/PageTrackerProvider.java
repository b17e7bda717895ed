/*
 * Stand-in for the Taobao APM's com.taobao.monitor.activity.tracking.PageTrackerProvider.
 */
package com.taobao.monitor.activity.tracking;

import com.taobao.monitor.core.ApmSwitches;
import com.taobao.monitor.impl.activity.ObjectPool;

class PageTrackerProvider implements ObjectPool<PageTracker> {
    @Override
    public PageTracker obtain() {
        return ApmSwitches.enableStartup ? new PageTracker() : null;
    }
}
