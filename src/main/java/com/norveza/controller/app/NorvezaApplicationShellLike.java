/*
 * Tinker lifecycle delegate that wraps a hand-built NorvezaApplicationShell with the native
 * library install, the hot fix loader and the dynamic feature manager.
 */
package com.norveza.controller.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.iqiyi.qigsaw.QigsawConfig;
import com.norveza.android.qigsaw.QigsawManager;
import com.norveza.hotfix.HotFixLoader;
import com.norveza.support.global.app.ProcessUtils;
import com.tencent.tinker.entry.ApplicationLike;

/**
 * Forwards lifecycle calls to a NorvezaApplicationShell created with new, not by the system. The
 * shell gets its application and base context only through the calls made here.
 */
public class NorvezaApplicationShellLike extends ApplicationLike {

    private final NorvezaApplicationShell shellApplication;

    public NorvezaApplicationShellLike(Application application,
                                     int tinkerFlags,
                                     boolean tinkerLoadVerifyFlag,
                                     long applicationStartElapsedTime,
                                     long applicationStartMillisTime,
                                     Intent tinkerResultIntent) {
        super(application,
                tinkerFlags,
                tinkerLoadVerifyFlag,
                applicationStartElapsedTime,
                applicationStartMillisTime,
                tinkerResultIntent);
        shellApplication = new NorvezaApplicationShell();
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Order here is native libraries, then the static application, then the shell's base
        // context, then the feature manager.
        HotFixLoader.installNativeLibrary(this);
        // Stores the system-created Application statically on NorvezaApplicationShell, because the
        // shell instance is not the one the system runs.
        NorvezaApplicationShell.setApplication(getApplication());
        shellApplication.attachBaseContext(base);
        // 动态化
        QigsawManager.init(getApplication(), QigsawConfig.DYNAMIC_FEATURES, "2.0.4.15_c7786fa");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The shell's onCreate installs the services and the interceptor, so HotFixLoader.init and
        // loadFeatures below run after both are registered.
        shellApplication.onCreate();
        HotFixLoader.init(this);
        // Passes the main-process flag from ProcessUtils along with the same feature list given to
        // init.
        QigsawManager.loadFeatures(ProcessUtils.isMainProcess(), QigsawConfig.DYNAMIC_FEATURES);

    }

    @Override
    public Resources getResources(Resources superRes) {
        // QigsawManager is handed the resources each time they are requested, then super is called
        // again to get the value returned.
        QigsawManager.onApplicationGetResources(super.getResources(superRes));
        return super.getResources(superRes);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Super runs first and then the shell, the same order used by every forwarding method
        // here.
        shellApplication.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        shellApplication.onLowMemory();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        shellApplication.onConfigurationChanged(newConfig);
    }

}
