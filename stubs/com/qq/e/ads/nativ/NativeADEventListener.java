// Stand-in for NativeADEventListener of the GDT (Tencent ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.qq.e.ads.nativ;

public interface NativeADEventListener {
    void onADExposed();
    void onADClicked();
    void onADError(com.qq.e.comm.util.AdError adError);
    void onADStatusChanged();
}
