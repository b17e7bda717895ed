package com.taobao.tlog.adapter;

import android.util.Log;

/**
 * Stand-in for the TLog adapter: logs through android.util.Log at level "I" (info and up).
 */
public class AdapterForTLog {
    public static String getLogLevel() {
        return "I";
    }

    public static void logv(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logw(String tag, String msg, Throwable e) {
        Log.w(tag, msg, e);
    }

    public static void loge(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
