/*
 * Wraps android.util.Log behind one static switch that is off by default, so nothing is written
 * until setEnabled(true) is called. Untagged methods use the MixedAdSDK tag. Tagged methods take
 * the caller's tag and return Log's result, or 0 while logging is disabled.
 */
package com.belnotec.adversdk.util;

import android.util.Log;

public class AdLog {
    private static boolean sEnabled = false;
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * The stack trace is turned into one string, so the whole trace appears as a single warning
     * entry.
     */
    public static void logWarning(Throwable e) {
        if (sEnabled) {
            android.util.Log.w("MixedAdSDK", android.util.Log.getStackTraceString(e));
        }
    }

    public static void logDebug(String text) {
        if (sEnabled) {
            android.util.Log.d("MixedAdSDK", text);
        }
    }

    /**
     * The returned int is whatever Log.d returns, or 0 when logging is off.
     */
    public static int logDebugTagged(String tab, String text) {
        int result = 0;
        if (sEnabled) {
            result = android.util.Log.d(tab, text);
        }
        return result;
    }

    public static int logDebugTaggedWithThrowable(String tag, String msg, Throwable throwable) {
        int result = 0;
        if (sEnabled) {
            result = android.util.Log.d(tag, msg, throwable);
        }
        return result;
    }

    public static void logError(Throwable e) {
        if (sEnabled) {
            android.util.Log.e("MixedAdSDK", android.util.Log.getStackTraceString(e));
        }
    }

    public static int logErrorTagged(String tag, String msg) {
        int result = 0;
        if (sEnabled) {
            result = android.util.Log.e(tag, msg);
        }
        return result;
    }

    public static int logInfoTagged(String tag, String msg) {
        int result = 0;
        if (sEnabled) {
            result = android.util.Log.i(tag, msg);
        }
        return result;
    }

    /**
     * Writes at debug priority under the same tag as logDebug.
     */
    public static void logVerbose(String text) {
        if (sEnabled) {
            android.util.Log.d("MixedAdSDK", text);
        }
    }
}
