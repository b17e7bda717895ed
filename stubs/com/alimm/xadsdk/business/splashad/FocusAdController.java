// Stand-in for FocusAdController of the Alimama ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.alimm.xadsdk.business.splashad;

public class FocusAdController {
    public com.alimm.xadsdk.business.common.model.AdInfo getAdSync() { return null; }
    public void onAdStart(String identifier) { }
    public void onAdError(String identifier, int errorCode, String errorMessage) { }
    public void onAdFinish(String identifier) { }
    public void onAdClick(String identifier) { }
    public void onAdSkip(String identifier) { }
}
