// Stand-in for VideoPreloadListener of the GDT (Tencent ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.qq.e.ads.nativ;

public interface VideoPreloadListener {
    void onVideoCached();
    void onVideoCacheFailed(int errorCode, String msg);
}
