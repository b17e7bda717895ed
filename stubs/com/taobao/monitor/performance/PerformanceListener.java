/*
 * Stand-in for the Taobao APM's com.taobao.monitor.performance.PerformanceListener.
 */
package com.taobao.monitor.performance;

public interface PerformanceListener {
}
