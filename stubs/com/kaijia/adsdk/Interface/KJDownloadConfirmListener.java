// Stand-in for KJDownloadConfirmListener of the Kaijia ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.kaijia.adsdk.Interface;

public interface KJDownloadConfirmListener {
    void onDownloadConfirm(android.app.Activity activity, int type, String apkInfoUrl, com.kaijia.adsdk.Interface.KJDownloadConfirmCallBack kjDownloadConfirmCallBack);
}
