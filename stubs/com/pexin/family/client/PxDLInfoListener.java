// Stand-in for PxDLInfoListener of the Px ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.pexin.family.client;

public interface PxDLInfoListener {
    void onDownloadConfirm(android.content.Context context, com.pexin.family.client.PxDLConfirmCallback callback);
}
