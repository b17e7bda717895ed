package com.elravo.sdk.debug.bean;

/**
 * An app key on the debug page, with the app's name.
 */
public class AppKeyBean {

    private String mAppKey;
    private String mAppName;

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getName() {
        return mAppName;
    }
}
