// Stand-in for NativeADUnifiedListener of the GDT (Tencent ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.qq.e.ads.nativ;

public interface NativeADUnifiedListener {
    void onADLoaded(java.util.List<com.qq.e.ads.nativ.NativeUnifiedADData> ads);
    void onNoAD(com.qq.e.comm.util.AdError adError);
}
