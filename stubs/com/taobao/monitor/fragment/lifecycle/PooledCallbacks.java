/*
 * Stand-in for the Taobao APM's com.taobao.monitor.fragment.lifecycle.PooledCallbacks: logs a
 * fragment's attach and detach.
 */
package com.taobao.monitor.fragment.lifecycle;

import androidx.fragment.app.Fragment;

import com.taobao.monitor.impl.logger.LogUtil;

class PooledCallbacks implements FragmentLifecycleMonitor.FragmentLifecycleCallbacks {

    private long attachedTime;

    @Override
    public void onAttached(Fragment fragment, long time) {
        attachedTime = time;
    }

    @Override
    public void onCreated(Fragment fragment, long time) {
    }

    @Override
    public void onViewCreated(Fragment fragment, long time) {
    }

    @Override
    public void onActivityCreated(Fragment fragment, long time) {
    }

    @Override
    public void onStarted(Fragment fragment, long time) {
    }

    @Override
    public void onSaveInstanceState(Fragment fragment, long time) {
    }

    @Override
    public void onResumed(Fragment fragment, long time) {
    }

    @Override
    public void onHiddenChanged(Fragment fragment, long time) {
    }

    @Override
    public void onSetUserVisibleHint(Fragment fragment, long time) {
    }

    @Override
    public void onPaused(Fragment fragment, long time) {
    }

    @Override
    public void onStopped(Fragment fragment, long time) {
    }

    @Override
    public void onViewDestroyed(Fragment fragment, long time) {
    }

    @Override
    public void onDestroyed(Fragment fragment, long time) {
    }

    @Override
    public void onDetached(Fragment fragment, long time) {
        LogUtil.log("FragmentTracker", fragment.getClass().getName(), time - attachedTime);
    }
}
