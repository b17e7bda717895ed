/*
 * Stand-in for the Taobao APM's com.taobao.monitor.performance.PerformanceMonitor.
 */
package com.taobao.monitor.performance;

public interface PerformanceMonitor {
}
