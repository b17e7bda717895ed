/*
 * Holds static settings that ImageLoader.getInstance reads only when it first builds the
 * singleton, so they must be set before that call, or before a release, to take effect. The app
 * context must be set before getInstance or getDiskFullMessage is used.
 */
package com.bravadex.android.core.imageloader.api;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.Constants;
import com.bravadex.android.core.imageloader.R;

public class ImageLoaderConfig {

    private static Context sAppContext;
    private static String diskCacheDir;
    private static boolean memoryCacheEnabled = true;
    private static boolean diskCacheEnabled = true;

    private static float memoryCachePercent = 0.3f;

    private static String diskFullMessage;

    /**
     * Loads the string resource on first use and caches it; while the cached value is empty the
     * lookup runs again on each call.
     */
    public static String getDiskFullMessage() {
        if (TextUtils.isEmpty(diskFullMessage)) {
            diskFullMessage = sAppContext.getString(R.string.image_disk_cache_full);
        }
        return diskFullMessage;
    }

    /**
     * Writes Constants.DEBUG directly. Classes that copied it into static final fields, such as
     * ImageLoader and HttpUrlFetcher, keep the value they read when they were initialized.
     */
    public static void setDebug(boolean debug) {
        Constants.DEBUG = debug;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setAppContext(Context app) {
        sAppContext = app;
    }

    public static String getDiskCacheDir() {
        return diskCacheDir;
    }

    public static boolean isMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    public static boolean isDiskCacheEnabled() {
        return diskCacheEnabled;
    }

    public static void setDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
    }

    public static void setMemoryCachePercent(float percent) {
        memoryCachePercent = percent;
    }

    public static float getMemoryCachePercent() {
        return memoryCachePercent;
    }
}
