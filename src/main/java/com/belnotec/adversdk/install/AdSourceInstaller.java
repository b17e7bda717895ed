package com.belnotec.adversdk.install;

import android.app.Activity;

import com.belnotec.adversdk.loader.AdSdkLoader;

/**
 * Gives a splash the controller of an ad source key, through {@link AdSdkLoader}.
 */
public class AdSourceInstaller {

    public static void installAdSource(int adSourceKey, String tag, Activity activity, InstallCallback callback) {
        AdSdkLoader.load(adSourceKey, tag, activity, callback);
    }
}
