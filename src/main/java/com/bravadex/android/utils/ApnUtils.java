/*
 * Reports a label for the active network connection, taken from ConnectivityManager's active
 * NetworkInfo. An LTE link gives its extra info in lowercase. A mobile link whose extra info
 * matches one of several known access point names gives that name in a fixed lowercase spelling.
 * Wi-Fi gives "wifi", and anything else falls back to the raw extra info or "other". The result is
 * null when no network is available or any throwable is caught.
 */
package com.bravadex.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Apn相关的工具类<br>
 * */
public class ApnUtils {
    /**返回当前的apn的名称*/
    public static String getApnName(Context context){
        String apnname=null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network, or an unavailable one, apnname stays null, so callers must
            // handle a null result.
            if (info != null && info.isAvailable()) {
                // LTE is checked before the type name, so an LTE link returns its lowercased extra
                // info even if it matches none of the names below. A null extra info on LTE leaves
                // the result null.
                if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
                    if (info.getExtraInfo() != null) {
                        apnname = info.getExtraInfo().toLowerCase();
                    }
                } else if ("MOBILE".equalsIgnoreCase(info.getTypeName())
                        && "cmwap".equalsIgnoreCase(info.getExtraInfo())) {
                    apnname = "cmwap";
                } else if ("MOBILE".equalsIgnoreCase(info.getTypeName())
                        && "cmnet".equalsIgnoreCase(info.getExtraInfo())) {
                    apnname = "cmnet";
                } else if ("MOBILE".equalsIgnoreCase(info.getTypeName())
                        && "3gwap".equalsIgnoreCase(info.getExtraInfo())) {
                    apnname = "3gwap";
                } else if ("MOBILE".equalsIgnoreCase(info.getTypeName())
                        && "3gnet".equalsIgnoreCase(info.getExtraInfo())) {
                    apnname = "3gnet";
                } else if ("MOBILE".equalsIgnoreCase(info.getTypeName())
                        && "uniwap".equalsIgnoreCase(info.getExtraInfo())) {
                    apnname = "uniwap";
                } else if ("MOBILE".equalsIgnoreCase(info.getTypeName())
                        && "uninet".equalsIgnoreCase(info.getExtraInfo())) {
                    apnname = "uninet";
                } else if ("MOBILE".equalsIgnoreCase(info.getTypeName())
                        && "#777".equalsIgnoreCase(info.getExtraInfo())) {
                    apnname = "#777";
                } else if ("WIFI".equalsIgnoreCase(info.getTypeName())) {
                    apnname = "wifi";
                } else {
                    // Unmatched extra info is returned with its original case, unlike the LTE
                    // branch above.
                    if (info.getExtraInfo() != null)
                        apnname = info.getExtraInfo();
                    else
                        apnname = "other";
                }
            }
        }catch (Throwable e){
            // Any failure here, including a null ConnectivityManager, is only printed, and the
            // method returns null.
            e.printStackTrace();
        }
        return apnname;
    }
}
