package com.belnotec.adversdk.install;

import android.app.Activity;

import com.belnotec.adversdk.loader.AdInstallCallback;
import com.belnotec.adversdk.loader.AdSdkLoader;
import com.bravadex.android.ad.controller.IAdController;

/**
 * Gives a splash the controller of an ad source key, through {@link AdSdkLoader}.
 */
public class AdSourceInstaller {

    public static void installAdSource(int adSourceKey, String tag, Activity activity, final InstallCallback callback) {
        AdSdkLoader.load(adSourceKey, tag, activity, new AdInstallCallback() {
            @Override
            public void installSucceed(String sourceName, IAdController adController) {
                callback.installSucceed(sourceName, adController);
            }

            @Override
            public void installFailed(String sourceName, int errorCode, String errorMessage) {
                callback.installFailed(sourceName, errorCode, errorMessage);
            }
        });
    }
}
