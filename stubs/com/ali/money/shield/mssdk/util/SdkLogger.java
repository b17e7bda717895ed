/*
 * Stand-in for the money-shield SDK's logger com.ali.money.shield.mssdk.util.SdkLogger.
 */
package com.ali.money.shield.mssdk.util;

import android.util.Log;

public class SdkLogger {

    public static boolean debugEnabled = false;

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
