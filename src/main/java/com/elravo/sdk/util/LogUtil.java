package com.elravo.sdk.util;

import android.util.Log;

/**
 * The SDK's log: every call names a category and the parts of one line (session, slot, tag and
 * message lines, as the caller has them), which are joined and written to the Android log.
 */
public class LogUtil {

    public static void log(String category, Object... parts) {
        write(category, parts);
    }

    public static void logAd(String category, Object... parts) {
        write(category, parts);
    }

    public static void info(String category, Object... parts) {
        write(category, parts);
    }

    public static void d(String category, Object... parts) {
        write(category, parts);
    }

    public static void i(String category, Object... parts) {
        write(category, parts);
    }

    public static void logSession(String category, Object... parts) {
        write(category, parts);
    }

    public static void logDetail(String category, Object... parts) {
        write(category, parts);
    }

    public static void debug(String category, Object... parts) {
        write(category, parts);
    }

    public static void logTask(String category, Object... parts) {
        write(category, parts);
    }

    public static void e(String category, Object... parts) {
        write(category, parts);
    }

    public static void printSlotLog(String category, Object... parts) {
        write(category, parts);
    }

    public static void reportEvent(String category, Object... parts) {
        write(category, parts);
    }

    public static void logRequest(String category, Object... parts) {
        write(category, parts);
    }

    public static void printAdnLog(String category, Object... parts) {
        write(category, parts);
    }

    public static void logForSlot(String category, Object... parts) {
        write(category, parts);
    }

    public static void error(String category, Object... parts) {
        write(category, parts);
    }

    public static void logTag(String category, Object... parts) {
        write(category, parts);
    }

    public static void logInfo(String category, Object... parts) {
        write(category, parts);
    }

    public static void logWithCategory(String category, Object... parts) {
        write(category, parts);
    }

    public static void logError(String category, Object... parts) {
        write(category, parts);
    }

    public static void print(String category, Object... parts) {
        write(category, parts);
    }

    public static void logMessage(String category, Object... parts) {
        write(category, parts);
    }

    public static void logException(String category, Throwable throwable) {
        Log.w(category, throwable);
    }

    public static void logThrowable(String category, Throwable throwable) {
        Log.w(category, throwable);
    }

    private static void write(String category, Object... parts) {
        if (!Log.isLoggable("Noah", Log.DEBUG)) {
            return;
        }
        StringBuilder line = new StringBuilder();
        append(line, parts);
        Log.d(category == null || category.isEmpty() ? "Noah" : category, line.toString());
    }

    /** Joins the parts with spaces; an array among them (the message lines) is joined in place. */
    private static void append(StringBuilder line, Object[] parts) {
        for (Object part : parts) {
            if (part instanceof Object[]) {
                append(line, (Object[]) part);
                continue;
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(part);
        }
    }
}
