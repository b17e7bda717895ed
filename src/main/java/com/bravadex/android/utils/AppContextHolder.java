/*
 * Keeps the application Context and a main-thread Handler in static fields, so code that has
 * neither can still reach them. Each setter must be called before its getter, or the getter throws
 * IllegalStateException. The fields are plain statics with no locking or volatile, so a value set
 * on one thread is not guaranteed to be seen by another.
 */
package com.bravadex.android.utils;

import android.content.Context;
import android.os.Handler;

public class AppContextHolder {
    private static Context sAppContext;
    private static Handler sMainHandler;

    public static Context getAppContext() {
        if (sAppContext == null) {
            throw new IllegalStateException("context = null, 是否忘记调用setAppContext()方法？");
        }
        return sAppContext;
    }

    public static void setAppContext(Context appContext) {
        sAppContext = appContext;
    }

    public static Handler getMainHandler() {
        if(sMainHandler == null){
            throw new IllegalStateException("handler = null, 是否忘记调用setMainHandler()方法？");
        }

        return sMainHandler;
    }

    public static void setMainHandler(Handler handler) {
        sMainHandler = handler;
    }
}
