/*
 * Adapts an SDK native ad and its download-confirm callback to the app's AdApkConfirmListener.
 * Confirm and cancel go straight to the SDK callback. APK details are fetched from the ad
 * asynchronously and converted into the app's ApkInfo2. Either constructor argument may be null,
 * and the calls that depend on it then do nothing.
 */
package com.norveza.ad.noah;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.api.NativeAd;
import com.norveza.ad.apkdownload.AdApkConfirmListener;
import com.norveza.ad.apkdownload.ApkInfo2;

public class DownloadConfirmWrapper implements AdApkConfirmListener {

    private NativeAd nativeAd;
    private IDownloadConfirmCallBack confirmCallBack;

    public DownloadConfirmWrapper(NativeAd nativeAd, IDownloadConfirmCallBack callBack) {
        this.nativeAd = nativeAd;
        this.confirmCallBack = callBack;
    }

    @Override
    public void onConfirm() {
        if (confirmCallBack != null) {
            confirmCallBack.onConfirm();
        }
    }

    @Override
    public void onCancel() {
        if (confirmCallBack != null) {
            confirmCallBack.onCancel();
        }
    }

    @Override
    public void loadApkInfo(final ApkInfoCallback apkInfoCallback) {
        if (nativeAd != null) {
            // If nativeAd is null, apkInfoCallback is never invoked, so a caller waiting on it
            // gets no answer.
            nativeAd.fetchDownloadApkInfo(new IFetchDownloadApkInfoCallback() {
                @Override
                public void onFinish(DownloadApkInfo downloadApkInfo) {
                    if (null != apkInfoCallback) {
                        apkInfoCallback.onApkInfoLoaded(convertApkInfo(downloadApkInfo));
                    }
                }
            });
        }
    }

    /**
     * Copies nine fields one to one. A null input gives null, and NoahAdDataConverter stores that
     * null as it is when the ad has no APK info.
     */
    public static ApkInfo2 convertApkInfo(DownloadApkInfo apkInfo) {
        if (apkInfo == null) {
            return null;
        }
        ApkInfo2 norvezaApkInfo = new ApkInfo2();
        norvezaApkInfo.setApkPublishTime(apkInfo.apkPublishTime);
        norvezaApkInfo.setAppName(apkInfo.appName);
        norvezaApkInfo.setAuthorName(apkInfo.authorName);
        norvezaApkInfo.setFileSize(apkInfo.fileSize);
        norvezaApkInfo.setIconUrl(apkInfo.iconUrl);
        norvezaApkInfo.setPermissions(apkInfo.permissions);
        norvezaApkInfo.setPermissionUrl(apkInfo.permissionUrl);
        norvezaApkInfo.setPrivacyAgreementUrl(apkInfo.privacyAgreementUrl);
        norvezaApkInfo.setVersionName(apkInfo.versionName);
        return norvezaApkInfo;
    }

}
