// Stand-in for the Kaijia ads SDK, which no registry serves; ads are not rebuilt. Only the members that
// this project calls: a load answers "no fill" through the listener, on the main thread.
package com.kaijia.adsdk.Interface;

public interface KJDownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
