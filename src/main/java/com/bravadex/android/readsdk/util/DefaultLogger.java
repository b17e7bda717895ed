package com.bravadex.android.readsdk.util;

import android.util.Log;

/**
 * 默认日志输出：android.util.Log
 */
public class DefaultLogger implements Logger {
    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
