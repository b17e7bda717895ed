package com.elravo.sdk.debug.bean;

/**
 * An ad source on the debug page: its id and name.
 */
public class AdnBean {

    private String mAdnId;
    private String mAdnName;

    public void setAdnId(String adnId) {
        mAdnId = adnId;
    }

    public void setAdnName(String adnName) {
        mAdnName = adnName;
    }

    public String getId() {
        return mAdnId;
    }

    public String getName() {
        return mAdnName;
    }
}
