/*
 * Stand-in for the Taobao APM's com.taobao.monitor.impl.logging.LogUtil (the same log under its
 * other package).
 */
package com.taobao.monitor.impl.logging;

public class LogUtil {
    public static void log(String tag, Object... messages) {
        com.taobao.monitor.impl.logger.LogUtil.log(tag, messages);
    }
}
