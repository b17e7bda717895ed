/*
 * Stand-in for the Taobao APM's com.taobao.monitor.fragment.lifecycle.PooledCallbacksPool.
 */
package com.taobao.monitor.fragment.lifecycle;

import com.taobao.monitor.impl.processor.ObjectPool;

class PooledCallbacksPool implements ObjectPool<PooledCallbacks> {
    @Override
    public PooledCallbacks acquire() {
        return new PooledCallbacks();
    }
}
