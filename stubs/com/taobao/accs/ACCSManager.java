/*
 * Stand-in for ACCS's com.taobao.accs.ACCSManager (obfuscated members as imported): app key
 * set-up, user binding, and the request object of sendData.
 */
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {

    static String appKey;
    static String boundUserId;

    /** Sets the app key and environment. */
    public static void f(Context context, String key, int env) {
        appKey = key;
        a_2.environment = env;
    }

    /** Binds the user id to the channel; with force the id is bound even when it is unchanged. */
    public static void h(Context context, String userId, boolean force) {
        if (force || userId == null || !userId.equals(boundUserId)) {
            boundUserId = userId;
        }
    }

    public static class AccsRequest {
        public String userId;
        public String serviceId;
        public byte[] data;
        public String dataId;

        public AccsRequest(String userId, String serviceId, byte[] data, String dataId) {
            this.userId = userId;
            this.serviceId = serviceId;
            this.data = data;
            this.dataId = dataId;
        }
    }
}
