// Stand-in for PxSplashListener of the Px ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.pexin.family.client;

public interface PxSplashListener {
    void onAdLoaded();
    void onPresented();
    void onExposed();
    void onFailed(com.pexin.family.client.PxError pxError);
    void onDismiss();
    void onClicked();
    void onTick(long millisUntilFinished);
}
