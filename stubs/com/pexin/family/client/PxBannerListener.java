// Stand-in for PxBannerListener of the Px ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.pexin.family.client;

public interface PxBannerListener {
    void onAdReceived();
    void onAdPresented();
    void onAdFailed(com.pexin.family.client.PxError pxError);
    void onClicked();
}
