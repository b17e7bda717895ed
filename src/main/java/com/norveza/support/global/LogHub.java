/*
 * Relays debug text, exceptions, event counts and key-value maps to at most one registered
 * DebugLogger and one Reporter; each call does nothing while the matching target is unset.
 */
package com.norveza.support.global;

import java.util.HashMap;

/**
 * 将调试日志和异常、事件上报转发给外部注册的实现
 */
public class LogHub {
    public interface DebugLogger {
        void writeDebug(String tag, String msg);
    }
    public interface Reporter {
        void reportException(String cls, Throwable ex);

        void reportEvent(String id, int count);

        void reportMap(HashMap<String, String> map);
    }

    /**
     * Each setter replaces the previous implementation, and passing null switches that channel
     * off.
     */
    private static DebugLogger debugLogger;
    private static Reporter reporter;

    public static void setDebugLogger(DebugLogger logger) {
        debugLogger = logger;
    }

    public static void setReporter(Reporter rep) {
        reporter = rep;
    }

    public static void debug(String tag, String msg) {
        if(debugLogger != null) {
            debugLogger.writeDebug(tag, msg);
        }
    }
    public static void exception(String cls, final Throwable ex) {
        if(reporter != null) {
            reporter.reportException(cls, ex);
        }
    }
    public static void event(String id, int count) {
        if(reporter != null) {
            reporter.reportEvent(id, count);
        }
    }
    public static void map(HashMap<String, String> map) {
        if(reporter != null) {
            reporter.reportMap(map);
        }
    }
}
