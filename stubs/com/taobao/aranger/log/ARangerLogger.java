/*
 * Stand-in for the maker's IPC library's logger com.taobao.aranger.log.ARangerLogger.
 */
package com.taobao.aranger.log;

import android.util.Log;

public class ARangerLogger {
    public static void error(String tag, String msg, Throwable tr) {
        Log.e("ARanger." + tag, msg, tr);
    }
}
