// Stand-in for PxActionListener of the Px ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.pexin.family.client;

public interface PxActionListener {
    void onExposure();
    void onClick();
    void onError(com.pexin.family.client.PxError error);
    void onStatusChange();
}
