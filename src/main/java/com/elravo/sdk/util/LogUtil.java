package com.elravo.sdk.util;

import android.util.Log;

/**
 * The SDK's log: every call names a category and the parts of one line (session, slot, tag and
 * message, as the caller has them), which are joined and written to the Android log.
 */
public class LogUtil {

    public static void log(String category, String... parts) {
        write(category, parts);
    }

    public static void a(String category, String... parts) {
        write(category, parts);
    }

    public static void logAd(String category, String... parts) {
        write(category, parts);
    }

    public static void info(String category, String... parts) {
        write(category, parts);
    }

    public static void d(String category, String... parts) {
        write(category, parts);
    }

    public static void i(String category, String... parts) {
        write(category, parts);
    }

    public static void logSession(String category, String... parts) {
        write(category, parts);
    }

    public static void logDetail(String category, String... parts) {
        write(category, parts);
    }

    public static void debug(String category, String... parts) {
        write(category, parts);
    }

    public static void logTask(String category, String... parts) {
        write(category, parts);
    }

    public static void e(String category, String... parts) {
        write(category, parts);
    }

    public static void printSlotLog(String category, String... parts) {
        write(category, parts);
    }

    public static void reportEvent(String category, String... parts) {
        write(category, parts);
    }

    public static void logRequest(String category, String... parts) {
        write(category, parts);
    }

    public static void printAdnLog(String category, String... parts) {
        write(category, parts);
    }

    public static void logForSlot(String category, String... parts) {
        write(category, parts);
    }

    public static void error(String category, String... parts) {
        write(category, parts);
    }

    public static void logTag(String category, String... parts) {
        write(category, parts);
    }

    public static void logInfo(String category, String... parts) {
        write(category, parts);
    }

    public static void logWithCategory(String category, String... parts) {
        write(category, parts);
    }

    public static void logError(String category, String... parts) {
        write(category, parts);
    }

    public static void print(String category, String... parts) {
        write(category, parts);
    }

    public static void logMessage(String category, String... parts) {
        write(category, parts);
    }

    public static void logException(String category, Throwable throwable) {
        Log.w(category, throwable);
    }

    public static void logThrowable(String category, Throwable throwable) {
        Log.w(category, throwable);
    }

    private static void write(String category, String... parts) {
        if (!Log.isLoggable("Noah", Log.DEBUG)) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (String part : parts) {
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(part);
        }
        Log.d(category == null || category.isEmpty() ? "Noah" : category, line.toString());
    }
}
