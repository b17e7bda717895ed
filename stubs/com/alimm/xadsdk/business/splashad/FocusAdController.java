// Stand-in for FocusAdController of the Alimama ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.alimm.xadsdk.business.splashad;

public class FocusAdController {
    public com.alimm.xadsdk.business.common.model.AdInfo getAdSync() { return null; }
    public void onAdStart(String a0) { }
    public void onAdError(String a0, int a1, String a2) { }
    public void onAdFinish(String a0) { }
    public void onAdClick(String a0) { }
    public void onAdSkip(String a0) { }
}
