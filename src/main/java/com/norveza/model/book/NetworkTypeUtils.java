/*
 * Classifies the active network as an integer code. It returns 3 for Wi-Fi and 1 for a mobile
 * connection whose extra info is cmwap or cmwap:gsm, in any case. It returns 2 for any other
 * mobile connection and 0 for any other connected type. It returns -1 when there is no
 * connectivity service, no active network, or the network is not connected.
 */
package com.norveza.model.book;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class  NetworkTypeUtils {
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return -1;
        }
        if (connectivityManager.getActiveNetworkInfo() == null) {
            return -1;
        }
        if (connectivityManager.getActiveNetworkInfo().isConnected()) {
            NetworkInfo mMobileInfo = connectivityManager.getActiveNetworkInfo();
            int type = mMobileInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return 3;
            } else if (type == ConnectivityManager.TYPE_MOBILE) { // 3gnet cmwap cmnet
                // Missing or empty extra info is treated like any other non-cmwap value and gives
                // 2.
                String apn = mMobileInfo.getExtraInfo();
                if (!TextUtils.isEmpty(apn)) {
                    if ("cmwap".equalsIgnoreCase(apn) || "cmwap:gsm".equalsIgnoreCase(apn)) {
                        return 1; // cmwap
                    } else {
                        return 2;
                    }
                } else {
                    return 2;
                }
            } else {
                return 0;
            }
        }
        return -1;// 无网络
    }
}
