/*
 * Copies the app compliance info attached to a native ad into a DownloadApkInfo and hands it to
 * the ApkInfoFetcher base through setApkInfo whenever doFetch runs.
 */
package com.elravo.adn.tencent;

import com.elravo.api.DownloadApkInfo;
import com.elravo.sdk.business.download.ApkInfoFetcher;
import com.elravo.sdk.util.StringUtils2;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;

public class TencentDownloadTask extends ApkInfoFetcher {

    private NativeUnifiedADAppMiitInfo appMiitInfo;

    public TencentDownloadTask(NativeUnifiedADAppMiitInfo appMiitInfo) {
        this.appMiitInfo = appMiitInfo;
    }

    /**
     * The result is delivered only through setApkInfo; nothing is returned.
     */
    @Override
    public void doFetch() {
        // With no info object or an empty app name, the base class gets null instead of a record
        // that has no app name.
        if (appMiitInfo == null || StringUtils2.isEmpty(appMiitInfo.getAppName())) {
            setApkInfo((DownloadApkInfo) null);
            return;
        }

        DownloadApkInfo downloadApkInfo = new DownloadApkInfo();
        // Each text field falls back to an empty string when the SDK returns null, so later
        // readers never see null strings. The package size is copied as it is.
        downloadApkInfo.appName = appMiitInfo.getAppName() == null?"":appMiitInfo.getAppName();
        downloadApkInfo.versionName = appMiitInfo.getVersionName()==null?"":appMiitInfo.getVersionName();
        downloadApkInfo.authorName = appMiitInfo.getAuthorName()==null?"":appMiitInfo.getAuthorName();
        downloadApkInfo.privacyAgreementUrl = appMiitInfo.getPrivacyAgreement()==null?"":appMiitInfo.getPrivacyAgreement();
        downloadApkInfo.fileSize = appMiitInfo.getPackageSizeBytes();
        downloadApkInfo.permissionUrl = appMiitInfo.getPermissionsUrl()==null?"":appMiitInfo.getPermissionsUrl();
        super.setApkInfo(downloadApkInfo);
    }
}
