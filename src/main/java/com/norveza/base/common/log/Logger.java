package com.norveza.base.common.log;

import android.util.Log;

/**
 * 调试日志
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
