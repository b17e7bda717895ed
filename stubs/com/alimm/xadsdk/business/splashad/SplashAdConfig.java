// Stand-in for the Alimama ads SDK (xadsdk), which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a request answers "no fill" through its callback.
package com.alimm.xadsdk.business.splashad;

public class SplashAdConfig {
    private static final SplashAdConfig INSTANCE = new SplashAdConfig();

    public static SplashAdConfig getInstance() {
        return INSTANCE;
    }

    public void setRequestMode(int mode) {
    }

    public void setRtRequestWaitTimeout(int timeout) {
    }
}
