/*
 * Stand-in for ACCS's com.taobao.accs.client.GlobalClientInfo: which app service receives an ACCS
 * service id.
 */
package com.taobao.accs.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GlobalClientInfo {

    private static GlobalClientInfo sInstance;
    private final Map<String, String> mServices = new HashMap<>();

    public static synchronized GlobalClientInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GlobalClientInfo();
        }
        return sInstance;
    }

    public synchronized void registerService(String serviceId, String className) {
        mServices.put(serviceId, className);
    }

    public synchronized String getService(String serviceId) {
        return mServices.get(serviceId);
    }
}
