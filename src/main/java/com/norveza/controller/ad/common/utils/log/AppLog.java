/*
 * Debug-only logging facade: each message goes to a LogcatLogger-backed LogDelegate with the
 * current thread id appended to the tag, and nothing is logged unless AdSdkConfig2.DEBUG is true.
 * debug and error simply forward to d and e.
 */
package com.norveza.controller.ad.common.utils.log;

import com.norveza.controller.ad.common.api.AdSdkConfig2;

public class AppLog {

    public static final boolean DEBUG = AdSdkConfig2.DEBUG;

    private static LogDelegate logger = new LogcatLogger();

    public static void d(String tag, String message) {
        if (DEBUG) {
            // For example, tag "Ad" on thread 12 becomes "Ad-12", which lets interleaved messages
            // from different threads be told apart.
            logger.d(tag + "-" + Thread.currentThread().getId(), message);
        }
    }

    public static void e(String tag, String message) {
        if (DEBUG) {
            logger.e(tag + "-" + Thread.currentThread().getId(), message);
        }
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }
}
