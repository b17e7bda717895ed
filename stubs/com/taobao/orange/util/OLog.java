/*
 * Stand-in for orange's logger com.taobao.orange.util.OLog.
 */
package com.taobao.orange.util;

import android.util.Log;

import java.util.Arrays;

public class OLog {
    public static void debug(String tag, String msg, Object... keyValues) {
        Log.d("Orange." + tag, msg + " " + Arrays.toString(keyValues));
    }
}
