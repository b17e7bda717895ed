/*
 * Stand-in for the Taobao APM's com.taobao.monitor.event.dispatch.ListenerCall: one call made on
 * each listener of a dispatcher.
 */
package com.taobao.monitor.event.dispatch;

public interface ListenerCall<T> {
    void call(T listener);
}
