// Stand-in for SplashAdController of the Alimama ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.alimm.xadsdk.business.splashad;

public class SplashAdController {
    /** The code this stand-in answers a request with: no ad to show. */
    public static final int NO_FILL = 100;

    public SplashAdController(android.content.Context context) { }
    public void getAdAsync(Object request, com.alimm.xadsdk.business.common.interfaces.Callback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onFail(NO_FILL, "no fill"));
    }
    public com.alimm.xadsdk.business.splashad.FocusAdController getFocusAdController() { return null; }
    public void onAdStart(String identifier) { }
    public void onAdFinish(String identifier) { }
    public void onAdClick(String identifier) { }
    public void onAdSkip(String identifier) { }
    public void onAdError(String identifier, int errorCode, String errorMessage) { }
    public void onAdInteractionStart(String identifier) { }
    public void onAdInteractionClick(String identifier) { }
    public void onAdInteractionEnd(String identifier) { }
}
