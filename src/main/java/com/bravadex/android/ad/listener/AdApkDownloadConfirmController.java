package com.bravadex.android.ad.listener;

/**
 * Handed to the download confirmation dialog: loads the ad app's details, and goes on with the
 * download or drops it.
 */
public interface AdApkDownloadConfirmController {

    void loadAdApkInfo(AdApkInfoLoadCallback callback);

    void onConfirm();

    void onCancel();
}
