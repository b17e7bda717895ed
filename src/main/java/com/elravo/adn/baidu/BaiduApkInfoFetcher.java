/*
 * Builds the download details of an app-install ad from a Baidu NativeResponse when a fetch runs.
 * doFetch copies the app name, version, publisher, icon, privacy link, permission link and size
 * into a DownloadApkInfo and hands it to the base class through setApkInfo.
 */
package com.elravo.adn.baidu;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.elravo.api.DownloadApkInfo;
import com.elravo.sdk.business.download.ApkInfoFetcher;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils2;

public class BaiduApkInfoFetcher extends ApkInfoFetcher {
    private static final String TAG = "BaiduDownloadApkInfoFetcher";

    /**
     * Source of every copied field; it may be null, and doFetch then treats the fetch as failed.
     */
    private NativeResponse response;

    public BaiduApkInfoFetcher(NativeResponse response) {
        this.response = response;
    }

    @Override
    public DownloadApkInfo getApkInfo() {
        return null;
    }

    @Override
    protected void doFetch() {
        // All three checks must pass: a missing response, a non-download ad or a blank brand name
        // publishes null instead of a partly filled record.
        if (response != null && response.isNeedDownloadApp() && !StringUtils2.isEmpty(response.getBrandName())) {
            DownloadApkInfo apkInfo = new DownloadApkInfo();
            apkInfo.appName = response.getBrandName();
            apkInfo.versionName = response.getAppVersion();
            apkInfo.authorName = response.getPublisher();
            apkInfo.iconUrl = response.getIconUrl();
            apkInfo.privacyAgreementUrl = response.getAppPrivacyLink();
            apkInfo.fileSize = response.getAppSize();
            apkInfo.permissionUrl = response.getAppPermissionLink();
            LogUtil.log("Noah-Debug", TAG, "baidu fetch DownloadApkInfo success.");
            super.setApkInfo(apkInfo);
        } else {
            LogUtil.log("Noah-Debug", TAG, "baidu fetch DownloadApkInfo fail.");
            super.setApkInfo((DownloadApkInfo) null);
        }
    }
}
