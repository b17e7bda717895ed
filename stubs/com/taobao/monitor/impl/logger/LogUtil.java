/*
 * Stand-in for the Taobao APM's com.taobao.monitor.impl.logger.LogUtil: hands log lines to the
 * logger the APM was given.
 */
package com.taobao.monitor.impl.logger;

public class LogUtil {

    private static ApmLogger logger;

    public static void setLogger(ApmLogger apmLogger) {
        logger = apmLogger;
    }

    public static void log(String tag, Object... messages) {
        ApmLogger l = logger;
        if (l != null) {
            l.log(tag, messages);
        }
    }
}
