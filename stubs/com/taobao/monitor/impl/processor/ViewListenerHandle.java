/*
 * Stand-in for the Taobao APM's com.taobao.monitor.impl.processor.ViewListenerHandle.
 */
package com.taobao.monitor.impl.processor;

public interface ViewListenerHandle {
}
