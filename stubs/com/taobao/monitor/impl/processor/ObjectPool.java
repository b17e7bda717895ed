/*
 * Stand-in for the Taobao APM's com.taobao.monitor.impl.processor.ObjectPool.
 */
package com.taobao.monitor.impl.processor;

public interface ObjectPool<T> {
    T acquire();
}
