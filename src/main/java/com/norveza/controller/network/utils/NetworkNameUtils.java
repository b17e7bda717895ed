/*
 * Cuts a non-empty name to 15 characters, then adds the "sq_network_" prefix unless the name
 * already starts with it; null or empty names return unchanged.
 */
package com.norveza.controller.network.utils;

import android.text.TextUtils;

public class NetworkNameUtils {

    public static String prefixNetworkName(String networkName) {
        String result = networkName;
        if (!TextUtils.isEmpty(result)) {
            if (result.length() > 15) {
                result = result.substring(0, 15);
            }
            if (!result.startsWith("sq_network_")) {
                result = "sq_network_" + result;
            }
        }
        return result;
    }
}
