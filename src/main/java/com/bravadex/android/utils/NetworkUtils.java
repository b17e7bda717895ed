/*
 * Answers connectivity questions: whether a network is usable, what kind it is (wifi, 2g, 3g, 4g,
 * other mobile, none or unknown), and what the default browser user agent is. All of these read
 * ConnectivityManager's active NetworkInfo, except the user agent, which comes from WebSettings or
 * a temporary WebView. The parameterless methods take the application context from
 * AppContextHolder. isWifi and isMobileNetwork both classify the label returned by getNetworkType.
 * The user agent is kept in a static field once it has been looked up.
 */
package com.bravadex.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

public class NetworkUtils {

    private static String networkTypeCache;

    /**
     * 判断网络是否可用
     *
     * @param context context
     * @return 可用返回true. 不可用返回false
     */
    private static boolean isNetworkConnected(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        // Only isAvailable is checked here, whereas isConnected below also requires
        // info.isConnected.
        return null != info && info.isAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkConnected(AppContextHolder.getAppContext());
    }

    /**
     * 获取网络信息
     *
     * @param context context
     * @return 返回网络信息
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo info = null;
        // A null context or a missing ConnectivityManager yields null instead of throwing, so
        // every caller reads that as no network.
        if (context == null) {
            return null;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }

        // Any exception from the query is ignored, and the method returns null info.
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception ignored) {
        }
        return info;
    }

    /**
     * 判断网络是否已连接且可用
     *
     * @return 已连接返回true. 未连接返回false
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);

        return (info != null) && info.isConnected() && info.isAvailable();
    }


    /**
     * 返回网络类型,包括2g、3g、4g、wifi等
     *
     * @return 网络类型
     */
    @NonNull
    public static String getNetworkType(Context context) {
        if (!TextUtils.isEmpty(networkTypeCache)) {
            return networkTypeCache;
        }
        // A null context gives "unknown", which callers can tell apart from "nonet" (no usable
        // network).
        if (context == null) {
            return "unknown";
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            if (networkinfo == null || !networkinfo.isAvailable()) {
                return "nonet";
            }
            if (ConnectivityManager.TYPE_WIFI == networkinfo.getType()) {
                return "wifi";
            } else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Subtypes are TelephonyManager network-type codes grouped by generation. For
                // example, 13 (LTE) gives "4g", and any code not listed gives "mobile".
                switch (networkinfo.getSubtype()) {
                    case 1: // GPRS
                    case 2: // EDGE
                    case 4: // CDMA
                    case 7: // RTT
                    case 11: // iDEN
                        return "2g";
                    case 3: // UMTS
                    case 5: // EVDO_0
                    case 6: // EVDO_A
                    case 8: // HSDPA
                    case 9: // HSUPA
                    case 10: // HSPA
                    case 12: // EVDO_B
                    case 14: // eHRPD
                    case 15: // HSPA+
                        return "3g";
                    case 13: // LTE
                        return "4g";
                    default:
                        return "mobile";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }

        // Reached for types that are neither Wi-Fi nor mobile, such as ethernet.
        return "unknown";
    }

    /**
     * 判断当前是否是WIFI网络
     */
    public static boolean isWifi() {
        return TextUtils.equals(getNetworkType(AppContextHolder.getAppContext()), "wifi");
    }

    public static boolean isMobileNetwork() {
        return isMobileType(getNetworkType(AppContextHolder.getAppContext()));
    }

    /**
     * Accepts exactly the mobile labels that getNetworkType produces. "wifi", "nonet", "unknown",
     * null and empty strings all return false.
     */
    public static boolean isMobileType(String netType) {
        if (TextUtils.isEmpty(netType)) {
            return false;
        }
        switch (netType) {
            case "2g":
            case "3g":
            case "4g":
            case "mobile":
                return true;
        }
        return false;
    }

    /**
     * Null means the user agent has not been looked up yet. Once it holds any value, including an
     * empty string, later calls return it at once.
     */
    private static String userAgentCache;

    /**
     * 获取浏览器UA
     */
    public static String getUserAgent() {
        if (userAgentCache != null) {
            return userAgentCache;
        }
        Context appContext = AppContextHolder.getAppContext();
        // On API 17 and up, the default user agent is read without creating a WebView.
        if (AndroidVersion.isSdkAtLeast17()) {
            try {
                userAgentCache = WebSettings.getDefaultUserAgent(appContext);
            } catch (Exception e) {
                // WebSettings抛异常时fallback到普通逻辑获取UA
            }
        }

        // An empty or failed WebSettings result falls through to reading the user agent from a
        // throwaway WebView.
        if (!TextUtils.isEmpty(userAgentCache)) {
            return userAgentCache;
        }
        WebView webView = null;
        try {
            webView = new WebView(appContext);
            webView.getSettings().setSavePassword(false);
            userAgentCache = webView.getSettings().getUserAgentString();
        } catch (Throwable t) {
        } finally {
            // The WebView is destroyed in finally, so it is released even when reading its
            // settings throws.
            try {
                if (webView != null) {
                    webView.destroy();
                }
            } catch (Throwable ignored) {
            }
        }
        // If both lookups fail, an empty string is stored, so later calls return "" at once
        // instead of trying again.
        if (userAgentCache == null) {
            userAgentCache = "";
        }
        return userAgentCache;
    }


}
