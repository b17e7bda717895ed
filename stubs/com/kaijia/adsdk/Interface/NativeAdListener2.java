// Stand-in for NativeAdListener2 of the Kaijia ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.kaijia.adsdk.Interface;

public interface NativeAdListener2 {
    void reqSuccess(java.util.List<com.kaijia.adsdk.bean.NativeAdResponse2> ads);
    void reqError(String description);
    void onADExposed();
    void onADClicked();
}
