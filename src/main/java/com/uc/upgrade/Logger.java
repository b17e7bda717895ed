/*
 * Provides static logging calls that the upgrade code uses, delegating each one to a replaceable
 * ILogger. By default messages go to android.util.Log, and setLoggerImpl swaps in another sink or,
 * when given null, turns logging off.
 */
package com.uc.upgrade;

import android.text.TextUtils;

import com.uc.upgrade.entry.ILogger;

public class Logger {

    /**
     * The default sink maps i, w and e onto the matching android.util.Log levels and writes stack
     * traces at error level.
     */
    private static ILogger sLoggerImpl = new ILogger() {
        @Override
        public void i(String tag, String msg) {
            android.util.Log.i(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            android.util.Log.w(tag, msg);

        }

        @Override
        public void e(String tag, String msg) {
            android.util.Log.e(tag, msg);
        }

        @Override
        public void printStackTrace(String tag, Throwable e, String msg) {
            // With an empty or null msg, only the stack trace is logged. Otherwise the message
            // comes first, followed by a space and then the trace.
            android.util.Log
                .e(tag, !TextUtils.isEmpty(msg) ? msg + " " + android.util.Log.getStackTraceString(e)
                    : android.util.Log.getStackTraceString(e));
        }
    };

    /**
     * Passing null is allowed, and afterwards every call below becomes a no-op.
     */
    public static void setLoggerImpl(ILogger loggerImpl) {
        sLoggerImpl = loggerImpl;
    }

    public static void i(String tag, String msg) {
        // Reading the static field once means a concurrent setLoggerImpl(null) cannot cause a null
        // call after the check.
        ILogger loggerImpl = sLoggerImpl;
        if (loggerImpl != null) {
            loggerImpl.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        ILogger loggerImpl = sLoggerImpl;
        if (loggerImpl != null) {
            loggerImpl.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        ILogger loggerImpl = sLoggerImpl;
        if (loggerImpl != null) {
            loggerImpl.e(tag, msg);
        }
    }

    public static void printStackTrace(String tag, Throwable e, String msg) {
        ILogger loggerImpl = sLoggerImpl;
        if (loggerImpl != null) {
            loggerImpl.printStackTrace(tag, e, msg);
        }
    }
}
