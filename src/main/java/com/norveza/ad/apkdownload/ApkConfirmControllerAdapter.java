/*
 * Bridges the ad SDK's download-confirm controller to AdApkConfirmListener. Confirm and cancel are
 * passed straight through, and SDK app details are copied field by field into an ApkInfo2 before
 * they reach the caller's callback. With a null controller, every call does nothing, and
 * loadApkInfo never calls back.
 */
package com.norveza.ad.apkdownload;

import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.AdApkInfoLoadCallback;

public class ApkConfirmControllerAdapter implements AdApkConfirmListener {
    
    private AdApkDownloadConfirmController controller;
    
    public ApkConfirmControllerAdapter(AdApkDownloadConfirmController controller) {
        this.controller = controller;
    }
    
    @Override
    public void onConfirm() {
        if (controller != null) {
            controller.onConfirm();
        }
    }
    
    @Override
    public void onCancel() {
        if (controller != null) {
            controller.onCancel();
        }
    }
    
    @Override
    public void loadApkInfo(final ApkInfoCallback callback) {
        // When controller is null, the callback is never invoked, so a dialog waiting on it stays
        // in its loading state.
        if (controller != null) {
            controller.loadAdApkInfo(new AdApkInfoLoadCallback() {
                @Override
                public void onAdLoaded(AdApkInfo adApkInfo) {
                    callback.onApkInfoLoaded(fromAdApkInfo(adApkInfo));
                }
            });
        }
    }
    
    /**
     * A null SDK object maps to null, which the dialog treats as a failed load and answers by
     * showing its retry view.
     */
    public static ApkInfo2 fromAdApkInfo(AdApkInfo adApkInfo) {
        if (adApkInfo == null) {
            return null;
        }
        
        ApkInfo2 apkInfo = new ApkInfo2();
        apkInfo.setApkPublishTime(adApkInfo.getApkPublishTime());
        apkInfo.setAppName(adApkInfo.getAppName());
        apkInfo.setAuthorName(adApkInfo.getAuthorName());
        apkInfo.setFileSize(adApkInfo.getFileSize());
        apkInfo.setIconUrl(adApkInfo.getIconUrl());
        apkInfo.setPermissions(adApkInfo.getPermissions());
        apkInfo.setPermissionUrl(adApkInfo.getPermissionUrl());
        apkInfo.setPrivacyAgreementUrl(adApkInfo.getPrivacyAgreementUrl());
        apkInfo.setVersionName(adApkInfo.getVersionName());
        
        return apkInfo;
    }
    
}
