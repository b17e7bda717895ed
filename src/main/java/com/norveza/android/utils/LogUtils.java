package com.norveza.android.utils;

import android.util.Log;

/**
 * 不带tag的日志输出
 */
public class LogUtils {
    private static final String TAG = "Norveza";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
