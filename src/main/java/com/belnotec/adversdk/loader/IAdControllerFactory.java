package com.belnotec.adversdk.loader;

import android.content.Context;

import com.bravadex.android.ad.controller.IAdController;

/**
 * Gives the controller of an ad source key, through {@link AdSdkLoader}.
 */
public class IAdControllerFactory {

    public static void install(int adSourceKey, String tag, Context context, final AdControllerInstallCallback callback) {
        AdSdkLoader.load(adSourceKey, tag, context, new AdInstallCallback() {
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
