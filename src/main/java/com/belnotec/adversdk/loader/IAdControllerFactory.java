package com.belnotec.adversdk.loader;

import android.content.Context;

/**
 * Gives the controller of an ad source key, through {@link AdSdkLoader}.
 */
public class IAdControllerFactory {

    public static void install(int adSourceKey, String tag, Context context, AdControllerInstallCallback callback) {
        AdSdkLoader.load(adSourceKey, tag, context, callback);
    }
}
