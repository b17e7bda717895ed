/*
 * Caches the host app's package name, read from the SDK's app context on the first successful
 * lookup.
 */
package com.norveza.controller.ad.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.controller.ad.common.api.AdSdkConfig2;

/**
 * app的相关信息工具类
 */

public class AppInfoUtils {


    private static String sPackageName = null;


    public static String getPackageName() {
        // An empty cached value counts as not cached, so after an earlier null context the next
        // call tries again instead of returning "" forever.
        if (!TextUtils.isEmpty(sPackageName)) {
            return sPackageName;
        }
        Context context = AdSdkConfig2.getAppContext();
        if (context == null) {
            sPackageName = "";
        } else {
            sPackageName = context.getPackageName();
        }
        return sPackageName;
    }

    private static boolean sIsRomMainVersionAtLeast4 = true;
    private static boolean sHasCheckedIsRomMainVersionAtLeast4 = false;
    private static String sCpuArch = "";
    private static boolean sHasInitCpuArch = false;



}
