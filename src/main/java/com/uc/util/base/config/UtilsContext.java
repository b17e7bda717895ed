package com.uc.util.base.config;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 工具库使用的应用 Context，取自当前进程的 Application。
 */
public class UtilsContext {

    public static Context getAppContext() {
        return ActivityThread.currentApplication();
    }

    public static void checkIfContextInitialized() {
        if (getAppContext() == null) {
            Log.w("UtilsContext", "app context is not initialized");
        }
    }

    public static boolean isDebuggable() {
        Context context = getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
