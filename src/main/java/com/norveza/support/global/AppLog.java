/*
 * Filters messages by one minimum level and sends each non-empty message that passes first to
 * LogHub's debug sink and then to android.util.Log; filtered calls return -1 instead of Log's
 * result. The long-named methods are aliases for the one-letter ones, and the class also builds
 * log and stat URLs and a short exception summary.
 */
package com.norveza.support.global;

import android.text.TextUtils;
import android.util.Log;

import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.AppConfig;

import java.net.UnknownHostException;

public class AppLog {
    /**
     * Android levels rise from VERBOSE (2) to ERROR (6), and a message passes when its level is at
     * or above this value, so setting WARN drops v, d and i.
     */
    private static int logLevel = Log.VERBOSE;
    public static String getUserLogUrl() {
        // The AppConfig used here is the one imported from the global.app package, not the key
        // lookup class in appconfig.
        return AppConfig.DEBUG? "http://log-debug.example/user-log/" :
                "http://log.example/user-log/";
    }
    /**
     * stat urls
     *
     * @return urls
     */
    public static String[] getStatUrls() {
        return new String[]{AppConfigManager.getWebUrl("norvezaStatUrl")};
    }

    public static String[] getReadTimeUrls() {
        return new String[]{AppConfigManager.getWebUrl("norvezaReadTimeUrl")};
    }

    /**
     * 设置日志级别
     *
     * @param level 级别
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int d(String tag, String msg) {
        // Empty or null text is never logged, whatever the level.
        if (Log.DEBUG >= logLevel && !TextUtils.isEmpty(msg)) {
            writeLog(tag, msg);
            return Log.d(tag, msg);
        } else {
            return -1;
        }
    }

    public static int i(String tag, String msg) {
        if (Log.INFO >= logLevel && !TextUtils.isEmpty(msg)) {
            writeLog(tag, msg);
            return Log.i(tag, msg);
        } else {
            return -1;
        }
    }

    public static int w(String tag, String msg) {
        if (Log.WARN >= logLevel && !TextUtils.isEmpty(msg)) {
            writeLog(tag, msg);
            return Log.w(tag, msg);
        } else {
            return -1;
        }
    }

    public static int e(String tag, String msg) {
        if (Log.ERROR >= logLevel && !TextUtils.isEmpty(msg)) {
            writeLog(tag, msg);
            return Log.e(tag, msg);
        } else {
            return -1;
        }
    }

    public static int errorTrace(String tag, Throwable throwable) {
        if (throwable != null) {
            // Goes through e, so the trace obeys the same level filter and reaches LogHub too.
            return e(tag, Log.getStackTraceString(throwable));
        } else {
            return -1;
        }
    }

    public static int v(String tag, String msg) {
        if (Log.VERBOSE >= logLevel && !TextUtils.isEmpty(msg)) {
            writeLog(tag, msg);
            return Log.v(tag, msg);
        } else {
            return -1;
        }
    }

    public static int debug(String tag, String msg) {
        return d(tag, msg);
    }

    public static int info(String tag, String msg) {
        return i(tag, msg);
    }

    public static int warn(String tag, String msg) {
        return w(tag, msg);
    }

    public static int error(String tag, String msg) {
        return e(tag, msg);
    }

    public static int verbose(String tag, String msg) {
        return v(tag, msg);
    }

    public static int logException(String tag, Throwable throwable) {
        return errorTrace(tag, throwable);
    }

    private static void writeLog(String tag, String msg) {
        LogHub.debug(tag, msg);
    }

    public static String getErrorSummary(Throwable throwable) {
            if (throwable == null) {
                return "";
            }
            // Log.getStackTraceString returns an empty string when the cause chain holds an
            // UnknownHostException, so a fixed label is returned instead.
            if (throwable instanceof UnknownHostException) {
                return "UnknownHostException";
            }
            String stackTraceStr = Log.getStackTraceString(throwable);
            // Example: a 1,200-character trace is cut to its first 300 characters, and shorter
            // traces are returned whole.
            return (stackTraceStr.length() > 300) ? stackTraceStr.substring(0, 300) : stackTraceStr;
    }
}
