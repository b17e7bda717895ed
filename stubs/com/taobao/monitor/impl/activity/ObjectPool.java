/*
 * Stand-in for the Taobao APM's com.taobao.monitor.impl.activity.ObjectPool: hands out trackers.
 */
package com.taobao.monitor.impl.activity;

public interface ObjectPool<T> {
    T obtain();
}
