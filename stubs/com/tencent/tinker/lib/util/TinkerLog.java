package com.tencent.tinker.lib.util;

import android.util.Log;

/**
 * Stand-in for Tinker's log: formats with String.format when arguments are given and writes to
 * android.util.Log, or to the implementation set with setTinkerLogImp.
 */
public class TinkerLog {
    public interface TinkerLogImp {
        void v(String tag, String msg, Object... obj);

        void i(String tag, String msg, Object... obj);

        void w(String tag, String msg, Object... obj);

        void d(String tag, String msg, Object... obj);

        void e(String tag, String msg, Object... obj);

        void printErrStackTrace(String tag, Throwable tr, String format, Object... obj);
    }

    private static volatile TinkerLogImp sImp;

    public static void setTinkerLogImp(TinkerLogImp imp) {
        sImp = imp;
    }

    private static String format(String msg, Object... obj) {
        if (msg == null) {
            return "";
        }
        return obj == null || obj.length == 0 ? msg : String.format(msg, obj);
    }

    public static void v(String tag, String msg, Object... obj) {
        TinkerLogImp imp = sImp;
        if (imp != null) {
            imp.v(tag, msg, obj);
        } else {
            Log.v(tag, format(msg, obj));
        }
    }

    public static void i(String tag, String msg, Object... obj) {
        TinkerLogImp imp = sImp;
        if (imp != null) {
            imp.i(tag, msg, obj);
        } else {
            Log.i(tag, format(msg, obj));
        }
    }

    public static void d(String tag, String msg, Object... obj) {
        TinkerLogImp imp = sImp;
        if (imp != null) {
            imp.d(tag, msg, obj);
        } else {
            Log.d(tag, format(msg, obj));
        }
    }

    public static void w(String tag, String msg, Object... obj) {
        TinkerLogImp imp = sImp;
        if (imp != null) {
            imp.w(tag, msg, obj);
        } else {
            Log.w(tag, format(msg, obj));
        }
    }

    public static void e(String tag, String msg, Object... obj) {
        TinkerLogImp imp = sImp;
        if (imp != null) {
            imp.e(tag, msg, obj);
        } else {
            Log.e(tag, format(msg, obj));
        }
    }

    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... obj) {
        TinkerLogImp imp = sImp;
        if (imp != null) {
            imp.printErrStackTrace(tag, tr, format, obj);
        } else {
            Log.e(tag, format(format, obj), tr);
        }
    }
}
