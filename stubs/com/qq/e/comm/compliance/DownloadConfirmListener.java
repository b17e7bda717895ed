// Stand-in for DownloadConfirmListener of the GDT (Tencent ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.qq.e.comm.compliance;

public interface DownloadConfirmListener {
    void onDownloadConfirm(android.app.Activity activity, int securityType, String downloadUrl, com.qq.e.comm.compliance.DownloadConfirmCallBack callback);
}
