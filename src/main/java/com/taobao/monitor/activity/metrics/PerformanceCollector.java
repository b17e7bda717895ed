/*
 * Implements PerformanceMonitor and holds a single PerformanceListener, created as an anonymous
 * class that overrides nothing.
 */
package com.taobao.monitor.activity.metrics;

import com.taobao.monitor.performance.PerformanceListener;
import com.taobao.monitor.performance.PerformanceMonitor;

public class PerformanceCollector implements PerformanceMonitor {
  private PerformanceListener collector = new PerformanceListener() {
  };

}
