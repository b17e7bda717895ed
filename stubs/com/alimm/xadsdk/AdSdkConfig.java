// Stand-in for the Alimama ads SDK (xadsdk), which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a request answers "no fill" through its callback.
package com.alimm.xadsdk;

import com.alimm.xadsdk.base.net.INetAdapter;
import com.alimm.xadsdk.base.ut.IUserTracker;

public class AdSdkConfig {
    private String mAppSite;

    public String getAppSite() {
        return mAppSite;
    }

    public AdSdkConfig setDebugMode(boolean debug) {
        return this;
    }

    public AdSdkConfig setAppSite(String appSite) {
        mAppSite = appSite;
        return this;
    }

    public AdSdkConfig setUseHttps(boolean useHttps) {
        return this;
    }

    public AdSdkConfig setRequestNetAdapter(INetAdapter adapter) {
        return this;
    }

    public AdSdkConfig setExposeNetAdapter(INetAdapter adapter) {
        return this;
    }

    public AdSdkConfig setUserTrackerImpl(IUserTracker tracker) {
        return this;
    }

    public AdSdkConfig setDeviceType(int type) {
        return this;
    }
}
