package com.elravo.sdk.debug.bean;

/**
 * An ad type on the debug page, with its name.
 */
public class AdTypeBean {

    private String mAdType;
    private String mAdTypeName;

    public void setAdType(String adType) {
        mAdType = adType;
    }

    public void setAdTypeName(String adTypeName) {
        mAdTypeName = adTypeName;
    }

    public String getAdType() {
        return mAdType;
    }

    public String getTitle() {
        return mAdTypeName;
    }
}
