package com.elravo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elravo.sdk.business.engine.EngineContext;

public class NetworkUtil {

    /**
     * "wifi", "mobile", or "" when offline or unknown.
     */
    public static String getNetType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * OpenRTB connection type: 0 unknown, 2 wifi, 3 cellular.
     */
    public static int getNetworkTypeCode() {
        String type = getNetType();
        if ("wifi".equals(type)) {
            return 2;
        }
        return "mobile".equals(type) ? 3 : 0;
    }

    private static NetworkInfo activeNetwork() {
        Context context = EngineContext.getApplicationContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
