package com.uc.sdk.oaid.util;

import android.util.Log;

/**
 * oaid 模块日志。
 */
public class Logger {

    private static final String TAG = "OAID";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void w(Throwable t) {
        Log.w(TAG, t);
    }
}
