/*
 * Stand-in for the Taobao APM's com.taobao.monitor.fragment.lifecycle.PooledViewListener: logs how
 * long a fragment's view was shown.
 */
package com.taobao.monitor.fragment.lifecycle;

import androidx.fragment.app.Fragment;

import com.taobao.monitor.impl.logger.LogUtil;
import com.taobao.monitor.impl.processor.ViewListenerHandle;
import com.taobao.monitor.impl.util.TimeUtil;

class PooledViewListener implements ViewListenerHandle, FragmentLifecycleMonitor.FragmentViewListener {

    private long shownTime;

    @Override
    public void onViewShown(Fragment fragment) {
        shownTime = TimeUtil.currentTimeMillis();
    }

    @Override
    public void onViewHidden(Fragment fragment) {
        LogUtil.log("FragmentView", fragment.getClass().getName(), TimeUtil.currentTimeMillis() - shownTime);
    }
}
