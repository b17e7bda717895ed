package com.elravo.sdk.common.net.util;

public class UserAgentUtil {

    public static String getUserAgent() {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }
}
