/*
 * Static logging front that forwards each level to a replaceable DownloadLogImp. It starts with a
 * built-in implementation that writes to android.util.Log. Messages are run through String.format
 * only when arguments are passed, so a message containing "%" with no arguments is logged
 * verbatim. Every forwarder checks for a null implementation, so setting null silences all output.
 * The shorter overloads log under TAG.
 */
package com.uc.browser.download.downloader;

import android.util.Log;

/**
 * 下载Log
 */
public class DownloadLog {
    public static final String TAG = "UcDownloader";
    public static final boolean ENABLE = false;
    /**
     * Every level follows the same rule: with no arguments the message goes straight to Log; with
     * arguments it is formatted first. For example, e("T", "got %d", 5) logs "got 5", while a
     * format that does not match its arguments throws from String.format.
     */
    private static DownloadLogImp debugLog = new DownloadLogImp() {
        public void v(String tag, String msg, Object... args) {
            if (args == null || args.length == 0) {
                Log.v(tag, msg);
            } else {
                Log.v(tag, String.format(msg, args));
            }
        }

        public void i(String tag, String msg, Object... args) {
            if (args == null || args.length == 0) {
                Log.i(tag, msg);
            } else {
                Log.i(tag, String.format(msg, args));
            }
        }

        public void d(String tag, String msg, Object... args) {
            if (args == null || args.length == 0) {
                Log.d(tag, msg);
            } else {
                Log.d(tag, String.format(msg, args));
            }
        }

        public void w(String tag, String msg, Object... args) {
            if (args == null || args.length == 0) {
                Log.w(tag, msg);
            } else {
                Log.w(tag, String.format(msg, args));
            }
        }

        public void e(String tag, String msg, Object... args) {
            if (args == null || args.length == 0) {
                Log.e(tag, msg);
            } else {
                Log.e(tag, String.format(msg, args));
            }
        }

        @Override
        public void printErrStackTrace(String tag, Throwable tr, String msg, Object... args) {
            if (args != null && args.length != 0) {
                msg = String.format(msg, args);
            }

            // A null message becomes an empty string, and two spaces separate it from the stack
            // trace. For example, "fail" with an IOException logs "fail  java.io.IOException…".
            Log.e(tag, (msg == null ? "" : msg) + "  " + Log.getStackTraceString(tr));
        }
    };
    private static DownloadLogImp downloadLogImp;

    static {
        // Static initializers run in source order, so debugLog is already assigned when this
        // copies it.
        downloadLogImp = DownloadLog.debugLog;
    }

    private DownloadLog() {

    }

    /**
     * Passing null turns off all logging rather than restoring debugLog; to get debugLog back,
     * keep the value from getImpl() before replacing it.
     */
    public static void setDownloadLogImp(DownloadLogImp log) {
        DownloadLog.downloadLogImp = log;
    }

    public static DownloadLogImp getImpl() {
        return DownloadLog.downloadLogImp;
    }

    public static void v(String tag, String msg, Object... args) {
        if (DownloadLog.downloadLogImp != null) {
            DownloadLog.downloadLogImp.v(tag, msg, args);
        }
    }

    public static void e(String tag, String msg, Object... args) {
        if (DownloadLog.downloadLogImp != null) {
            DownloadLog.downloadLogImp.e(tag, msg, args);
        }
    }

    public static void w(String tag, String msg, Object... args) {
        if (DownloadLog.downloadLogImp != null) {
            DownloadLog.downloadLogImp.w(tag, msg, args);
        }
    }

    public static void i(String tag, String msg, Object... args) {
        if (DownloadLog.downloadLogImp != null) {
            DownloadLog.downloadLogImp.i(tag, msg, args);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (DownloadLog.downloadLogImp != null) {
            DownloadLog.downloadLogImp.d(tag, msg, args);
        }
    }

    public static void printErrStackTrace(String tag, Throwable tr, String msg, Object... args) {
        if (DownloadLog.downloadLogImp != null) {
            DownloadLog.downloadLogImp.printErrStackTrace(tag, tr, msg, args);
        }
    }

    @Deprecated
    public static void d(int uid, String msg) {
        // Prefixes the uid in brackets. For example, uid 7 with "start" logs "[7] start" under tag
        // UcDownloader, with no formatting applied, since no arguments are passed.
        d(TAG, "[" + uid + "] " + msg);
    }

    @Deprecated
    public static void e(int uid, String msg) {
        e(TAG, "[" + uid + "] " + msg);
    }

    @Deprecated
    public static void d(String msg) {
        d(TAG, msg);
    }

    @Deprecated
    public static void i(String msg) {
        i(TAG, msg);
    }

    @Deprecated
    public static void w(String msg) {
        w(TAG, msg);
    }

    @Deprecated
    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void assertTrue(boolean flag) {

    }

    /**
     * Sink for all levels; the args parameter is handed over unformatted, so each implementation
     * decides how to combine it with msg.
     */
    public interface DownloadLogImp {
        void v(String tag, String msg, Object... args);

        void i(String tag, String msg, Object... args);

        void d(String tag, String msg, Object... args);

        void w(String tag, String msg, Object... args);

        void e(String tag, String msg, Object... args);

        void printErrStackTrace(String tag, Throwable tr, String msg, Object... args);
    }
}
