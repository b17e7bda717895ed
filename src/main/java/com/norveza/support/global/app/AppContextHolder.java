/*
 * Holds the process Application in a static field so that code without a Context can reach it.
 * init must run before any getter, or the getters throw IllegalStateException. Passing null to
 * init clears the field and marks the holder as not initialized.
 */
package com.norveza.support.global.app;

import android.app.Application;
import android.content.Context;

public class AppContextHolder {
    private static boolean initialized;
    private static Application application;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(Application application) {
        AppContextHolder.application = application;
        initialized = application != null;
    }

    public static Application getApplication() {
        if (application == null) {
            throw new IllegalStateException("Your application must first init AppSingleton in onBaseContextAttached, do you forget it?");
        }
        return application;
    }

    public static Context getAppContext() {
        return getApplication();
    }

    public static Context getContext() {
        return getApplication();
    }
}
