package com.norveza.controller.ad.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.controller.ad.common.api.AdSdkConfig2;

/**
 * 广告 SDK 的网络状态判断，网络类型取自 com.bravadex.android.utils.NetworkUtils
 */
public class NetworkUtils {

    /**
     * 网络类型：2g、3g、4g、mobile、wifi、nonet 或 unknown
     */
    public static String getNetworkType() {
        return com.bravadex.android.utils.NetworkUtils.getNetworkType(AdSdkConfig2.getAppContext());
    }

    public static boolean isWifi(Context context) {
        return TextUtils.equals(com.bravadex.android.utils.NetworkUtils.getNetworkType(context), "wifi");
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    public static boolean isWifiNetwork(Context context) {
        return isWifi(context);
    }

    public static boolean isMobileNetwork(Context context) {
        return com.bravadex.android.utils.NetworkUtils.isMobileType(
                com.bravadex.android.utils.NetworkUtils.getNetworkType(context));
    }
}
