// Stand-in for PxMediaListener of the Px ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.pexin.family.client;

public interface PxMediaListener {
    void onVideoStart();
    void onVideoPause();
    void onVideoResume();
    void onVideoComplete();
    void onVideoError(com.pexin.family.client.PxError pxError);
}
