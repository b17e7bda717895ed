package com.norveza.android.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugLog {
    private static final String TAG = "NorvezaDebug";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
