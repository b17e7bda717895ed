package com.norveza.controller.ad.common.request;

import com.norveza.controller.ad.common.api.AdSdkConfig2;

public class ApiUrls {
    private static String getBaseUrl() {
        // When ads are disabled, every URL below points to the test host over plain http. The
        // setting norveza.server (the app's server) points both at this machine.
        String server = System.getProperty("norveza.server", "");
        if (!server.isEmpty()) {
            return server;
        }
        return AdSdkConfig2.isAdEnabled() ? "https://ocean.reader.example" : "http://ocean.test.reader.example";
    }

    public static String getAdContentUrl() {
        return getBaseUrl() + "/api/ad/adserver/v1/api/getAdContent";
    }

    public static String getBatchReportUrl() {
        return getBaseUrl() + "/api/ad/adserver/v1/api/batchReport";
    }
}
