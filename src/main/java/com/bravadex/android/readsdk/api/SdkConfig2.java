/*
 * Holds static, process-wide SDK state: debug flags checked before logging, and an application
 * Context that must be set before getAppContext is called, or that call throws
 * IllegalStateException.
 */
package com.bravadex.android.readsdk.api;

import android.content.Context;

public class SdkConfig2 {

    private static Context sAppContext;
    public static boolean DEBUG = false;
    public static boolean sEnableVerbose = false;

    public static void setDebug(boolean enable) {
        DEBUG = enable;
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static Context getAppContext() {
        if (sAppContext == null) {
            throw new IllegalStateException("context = null, 是否忘记调用setAppContext()方法？");
        }
        return sAppContext;
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }
}
