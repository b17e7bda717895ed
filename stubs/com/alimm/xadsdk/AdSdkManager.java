// Stand-in for the Alimama ads SDK (xadsdk), which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a request answers "no fill" through its callback.
package com.alimm.xadsdk;

import android.app.Application;

import com.alimm.xadsdk.base.expose.IExposer;

public class AdSdkManager {
    private static final AdSdkManager INSTANCE = new AdSdkManager();

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, AdSdkConfig config) {
    }

    public void registerExposer(String type, IExposer exposer) {
    }
}
