/*
 * Reads the app's version name and package name through the Context stored in AppContextHolder, so
 * setAppContext must have run first. Without it, getAppPackageName throws IllegalStateException,
 * while getAppVersionName catches the exception and returns "".
 */
package com.bravadex.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

public class AppInfo {
    private static final boolean DEBUG = DebugFlag.DEBUG;
    private static int sVersionCode = -1;

    private static String sVersionName;

    /**
     * Get application version name.
     */
    public static String getAppVersionName() {
        // A null or empty cached name counts as not cached, so a package whose versionName is
        // empty is looked up again on every call.
        if (!TextUtils.isEmpty(sVersionName)) {
            return sVersionName;
        }
        try {
            Context context = AppContextHolder.getAppContext();

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sVersionName = packageInfo.versionName;
            return sVersionName;
        } catch (Exception e) {
            e.printStackTrace();
            // The cache is cleared so the next call retries the lookup instead of keeping a failed
            // result.
            sVersionName = null;
            return "";
        }
    }

    /**
     * Returns this application's package name.
     */
    public static String getAppPackageName() {
        Context context = AppContextHolder.getAppContext();
        return context.getPackageName();

    }

}
