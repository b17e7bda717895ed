// Stand-in for DLInfoCallback of the Px ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.pexin.family.client;

public interface DLInfoCallback {
    void infoLoaded(com.pexin.family.client.ApkInfo apkInfo);
}
