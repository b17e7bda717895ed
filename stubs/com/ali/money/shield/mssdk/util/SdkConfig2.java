/*
 * Stand-in for the money-shield SDK's settings com.ali.money.shield.mssdk.util.SdkConfig2: the
 * environment and values kept in the SDK's preferences, one file per app key.
 */
package com.ali.money.shield.mssdk.util;

import android.content.Context;
import android.content.SharedPreferences;

class SdkConfig2 {

    static final SdkConfig2 config = new SdkConfig2();

    private int envMode;

    int getEnvMode() {
        return envMode;
    }

    private static SharedPreferences prefs(Context context, String appKey) {
        return context.getSharedPreferences("mssdk_" + (appKey == null ? "" : appKey), Context.MODE_PRIVATE);
    }

    static long getLong(Context context, String key, long defValue) {
        return prefs(context, null).getLong(key, defValue);
    }

    static void putLong(Context context, String key, long value) {
        prefs(context, null).edit().putLong(key, value).apply();
    }

    static String getString(Context context, String key, String appKey) {
        return prefs(context, appKey).getString(key, null);
    }

    static void putString(Context context, String key, String value, String appKey) {
        prefs(context, appKey).edit().putString(key, value).apply();
    }
}
