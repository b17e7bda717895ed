/*
 * Passes startup to MultiDexInstaller as soon as the base context attaches, and reports whether
 * this process is the multidex install process.
 */
package com.bravadex.android.multidex;

import android.app.Application;
import android.content.Context;

public class MultiDexApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDexInstaller.attachBaseContextOrReturn(this);
    }

    public boolean isDexInstallProcess() {
        return DexConfig.isMultiDexEnabled() && MultiDexInstaller.isInstallProcess(this);
    }

}
