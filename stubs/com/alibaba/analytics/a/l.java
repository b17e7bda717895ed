/*
 * Stand-in for the UT core's obfuscated logger com.alibaba.analytics.a.l: writes to the Android log.
 */
package com.alibaba.analytics.a;

import android.util.Log;

import java.util.Arrays;

public class l {

    private static final String TAG = "Analytics";

    public static void d() {
        Log.d(TAG, "");
    }

    public static void d(String log, Object... msgs) {
        Log.d(TAG, format(log, msgs));
    }

    public static void w(String log, Object... msgs) {
        Log.w(TAG, format(log, msgs));
    }

    public static void e(String log, Object... msgs) {
        Log.e(TAG, format(log, msgs));
    }

    public static void e(String log, Throwable tr, Object... msgs) {
        Log.e(TAG, format(log, msgs), tr);
    }

    private static String format(String log, Object... msgs) {
        return msgs == null || msgs.length == 0 ? String.valueOf(log) : log + " " + Arrays.toString(msgs);
    }
}
