package com.uc.upgrade.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 升级库的网络状态。网络变化通知期间读 setNetworkArgs 给的快照，其余时候读系统当前状态。
 */
public class NetworkUtil {
    /** 接入点类型：无网络、Wi-Fi、移动网络 */
    public static final int AP_TYPE_NONE = -1;
    public static final int AP_TYPE_WIFI = 0;
    public static final int AP_TYPE_MOBILE = 1;

    private static Context sContext;
    private static volatile NetworkArgs sNetworkArgs;

    public static class NetworkArgs {
        public NetworkInfo mActiveNetworkInfo;
        public boolean mIsConnected;
        public int mCurrAccessPointType;
        public boolean mIsMobileNetwork;
        public boolean mIsWifi;
        public String mAccessPointName;
    }

    public static void init(Context context) {
        sContext = context;
    }

    public static void setNetworkArgs(NetworkArgs args) {
        sNetworkArgs = args;
    }

    public static NetworkInfo getActiveNetworkInfo() {
        NetworkArgs args = sNetworkArgs;
        if (args != null) {
            return args.mActiveNetworkInfo;
        }
        if (sContext == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkArgs args = sNetworkArgs;
        if (args != null) {
            return args.mIsConnected;
        }
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork() {
        NetworkArgs args = sNetworkArgs;
        if (args != null) {
            return args.mIsWifi;
        }
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork() {
        NetworkArgs args = sNetworkArgs;
        if (args != null) {
            return args.mIsMobileNetwork;
        }
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static int getCurrAccessPointType() {
        NetworkArgs args = sNetworkArgs;
        if (args != null) {
            return args.mCurrAccessPointType;
        }
        if (!isNetworkConnected()) {
            return AP_TYPE_NONE;
        }
        return isWifiNetwork() ? AP_TYPE_WIFI : AP_TYPE_MOBILE;
    }

    public static String getAccessPointName() {
        NetworkArgs args = sNetworkArgs;
        if (args != null) {
            return args.mAccessPointName;
        }
        NetworkInfo info = getActiveNetworkInfo();
        return info == null ? "" : info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
    }
}
