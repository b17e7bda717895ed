/*
 * Thin wrappers over android.util.Log, one per level, all gated by a single switch.
 */
package com.bravadex.android.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Private and never reassigned in this class, so every call is passed on to Log.
     */
    private static boolean sIsLogEnable = true;
    public static void d(String tag, String msg) {
        if (sIsLogEnable) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sIsLogEnable) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sIsLogEnable) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sIsLogEnable) {
            Log.w(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (sIsLogEnable) {
            Log.v(tag, msg);
        }
    }
}
