package com.belnotec.adversdk;

import android.content.Context;

/**
 * The ad library's build settings, set by the app's ad config at its init (AdSdkConfig2).
 */
public class BuildConfig {

    public static boolean DEBUG = false;

    private static Context sAppContext;

    public static void setAppContext(Context context) {
        sAppContext = context;
    }
}
