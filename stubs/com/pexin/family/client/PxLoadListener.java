// Stand-in for PxLoadListener of the Px ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.pexin.family.client;

public interface PxLoadListener {
    void adLoaded(java.util.List<com.pexin.family.client.PxNativeInfo> list);
    void loadFailed(com.pexin.family.client.PxError pxError);
}
