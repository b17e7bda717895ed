// Stand-in for SplashAdController of the Alimama ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.alimm.xadsdk.business.splashad;

public class SplashAdController {
    /** The code this stand-in answers a request with: no ad to show. */
    public static final int NO_FILL = 100;

    public SplashAdController(android.content.Context a0) { }
    public void getAdAsync(Object request, com.alimm.xadsdk.business.common.interfaces.Callback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onFail(NO_FILL, "no fill"));
    }
    public com.alimm.xadsdk.business.splashad.FocusAdController getFocusAdController() { return null; }
    public void onAdStart(String a0) { }
    public void onAdFinish(String a0) { }
    public void onAdClick(String a0) { }
    public void onAdSkip(String a0) { }
    public void onAdError(String a0, int a1, String a2) { }
    public void onAdInteractionStart(String a0) { }
    public void onAdInteractionClick(String a0) { }
    public void onAdInteractionEnd(String a0) { }
}
