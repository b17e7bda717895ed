/*
 * Stand-in for the Taobao APM's com.taobao.monitor.impl.logger.ApmLogger.
 */
package com.taobao.monitor.impl.logger;

public interface ApmLogger {
    void log(String tag, Object... messages);
}
