/*
 * Stand-in for the maker's IPC library's com.taobao.aranger.AppContextProvider: the application
 * context, found through the running application.
 */
package com.taobao.aranger;

import android.app.Application;
import android.content.Context;

public class AppContextProvider {

    private static Context sContext;

    public static synchronized Context getContext() {
        if (sContext == null) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                sContext = app;
            } catch (Exception ignored) {
            }
        }
        return sContext;
    }
}
