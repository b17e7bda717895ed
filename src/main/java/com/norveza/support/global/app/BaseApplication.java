/*
 * Base Application that records itself as the process-wide instance in attachBaseContext, which
 * runs before onCreate, then passes it to AppContextHolder so other code can reach it early. It
 * also loads the AsyncTask class at that point and ignores any failure.
 */
package com.norveza.support.global.app;

import android.app.Application;
import android.content.Context;

public abstract class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";
    protected static Application sApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Keeps an instance that is already set, including one set through setApplication, rather
        // than overwriting it.
        if (sApplication == null) {
            sApplication = this;
        }
        setAppSingleContext();
        fixClassLoad();
    }

    protected void setAppSingleContext() {
        AppContextHolder.init(sApplication);
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static void setApplication(Application app) {
        sApplication = app;
    }

    private void fixClassLoad() {
        try {
            // 预先加载 AsyncTask 类
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignored) {
        }
    }
}
