/*
 * Starts the GDTADManager SDK once per process. The config, application context, source key and
 * debug flag are kept in static fields that other classes in this package read. setAdConfig only
 * stores the config, while init or the package-private init(Context) performs the start, and the
 * latter does nothing until a config has been stored.
 */
package com.bravadex.android.ad.gdt;

import android.content.Context;

import com.bravadex.android.ad.AdSDKInterface;
import com.bravadex.android.ad.controller.IAdController;
import com.bravadex.android.ad.data.AdConfig;
import com.qq.e.comm.managers.GDTADManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdGDTSDK implements AdSDKInterface {

    private static AtomicBoolean sInit = new AtomicBoolean(false);

    private static AdConfig sAdConfig;
    public static int sAdSourceKey;
    public static boolean DEBUG;
    public static Context sAppContext;


    @Override
    public void requestPermissionIfNecessary(Context context) {

    }

    @Override
    public void setAdSourceKey(int key) {
        sAdSourceKey = key;
    }

    @Override
    public void setAdConfig(AdConfig adConfig) {
        if (adConfig == null) {
            return;
        }
        DEBUG = AdConfig.DEBUG;
        AdGDTSDK.sAdConfig = adConfig;
    }

    @Override
    public void init(Context context, AdConfig adConfig) {
        dealInit(context, adConfig);
    }

    public static void dealInit(Context context, AdConfig adConfig) {
        // Once sInit is true, later calls return at once, even when they pass a different config.
        if (sInit.get()) {
            return;
        }
        if (adConfig == null) {
            return;
        }
        DEBUG = AdConfig.DEBUG;
        AdGDTSDK.sAdConfig = adConfig;
        // The application context is kept, while initWith still receives the context that was
        // passed in.
        sAppContext = context.getApplicationContext();
        GDTADManager.getInstance().initWith(context, adConfig.getAppId());
        sInit.set(true);
    }

    static void init(Context context) {
        if (sAdConfig != null) {
            dealInit(context, sAdConfig);
        }
    }

    /**
     * Returns false while no config has been stored.
     */
    static boolean isCustomDownloadConfirmDialog() {
        return sAdConfig != null && sAdConfig.isCustomDownloadConfirmDialog();
    }

    @Override
    public Class<? extends IAdController> getAdControllerClass() {
        return AdGDTController.class;
    }
}
