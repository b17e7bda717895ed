/*
 * Static on/off wrapper around android.util.Log for info, error, debug and throwable output. A
 * single flag, off by default and set through setDebug, gates every method.
 */
package com.norveza.browser.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger2 {

    private static boolean enabled = false;

    public static int info(String tag, String msg) {
        int i = -1;
        // A null or empty message is skipped even when enabled; -1 marks a skipped write,
        // otherwise Log's byte count is returned.
        if (enabled && !TextUtils.isEmpty(msg)) {
            i = Log.i(tag, msg);
        }
        return i;
    }

    public static int error(String tag, String msg) {
        int i = -1;
        if (enabled && !TextUtils.isEmpty(msg)) {
            i = Log.e(tag, msg);
        }
        return i;
    }


    public static int debug(String tag, String msg) {
        int i = -1;
        if (enabled && !TextUtils.isEmpty(msg)) {
            i = Log.d(tag, msg);
        }
        return i;
    }

    public static void setDebug(boolean isDebug) {
        Logger2.enabled = isDebug;
    }

    /**
     * Formats the full stack trace and routes it through error, so the same enabled and empty
     * checks apply; null yields -1.
     */
    public static int logThrowable(String tag, Throwable throwable) {
        int i = -1;
        if (null != throwable) {
            i = error(tag, Log.getStackTraceString(throwable));
        }
        return i;
    }
}
