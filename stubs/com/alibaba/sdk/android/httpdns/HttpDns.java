package com.alibaba.sdk.android.httpdns;

import android.content.Context;

/**
 * Stand-in for Aliyun HTTPDNS's entry point: one service per account id (see HttpDnsService).
 */
public class HttpDns {

    private static HttpDnsService sService;

    public static synchronized HttpDnsService getService(Context context, String accountId, String secretKey) {
        if (sService == null) {
            sService = new HttpDnsService();
        }
        return sService;
    }
}
