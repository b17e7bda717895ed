/*
 * Stores the app id for later reads through getAppId, and init also registers the log callbacks
 * through LogInitializer.
 */
package com.norveza.base.log;

import android.content.Context;

public class AppInfo {

    private static String appId;
    private static Context sAppContext;

    public static String getAppId() {
        return appId;
    }

    /**
     * Until this runs, getAppId returns null.
     */
    public static void init(final Context context, final String appId) {
        AppInfo.appId = appId;
        sAppContext = context;
        LogInitializer.registerLoggers();
    }
}
