/*
 * Static holder for the application and the config. init stores both and registers the lifecycle
 * callbacks that switch the overlay, and the rest of the package reads the context, preferences,
 * tip handler, debug flag and color from here. Before init the getters give null, false or -1.
 */
package com.bravadex.android.pm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class ProtectModeEngine {

    private static Application sApplication;
    private static ProtectModeConfig config;

    public static void init(Application application, ProtectModeConfig config) {
        ProtectModeEngine.sApplication = application;
        ProtectModeEngine.config = config;

        application.registerActivityLifecycleCallbacks(new ProtectModeLifecycleCallbacks());
    }

    static Context getContext() {
        // The log needs debug, and debug needs a config, so before init this returns null without
        // logging.
        if (sApplication == null && isDebug()) {
            Log.e("ProtectModeSdkEngine", "getContext: need to call onInit() before getContext()!");
        }
        return sApplication;
    }

    static SharedPreferences getPreferences() {
        // Default preferences hold the on/off switch that ProtectModeUtils reads and writes.
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    static ProtectModeTipHandler getTipHandler() {
        return config != null ? config.getTipHandler() : null;
    }

    static boolean isDebug() {
        return config != null && config.isDebug();
    }

    static int getColor() {
        return config != null ? config.getColor() : -1;
    }
}
