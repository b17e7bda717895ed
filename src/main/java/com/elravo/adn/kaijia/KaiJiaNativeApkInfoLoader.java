/*
 * Builds download details synchronously from a native ad response that is already loaded, with no
 * network call. doFetch sets null when there is no response or no app name; otherwise it copies
 * the app fields, turning each null into an empty string.
 */
package com.elravo.adn.kaijia;

import com.kaijia.adsdk.bean.NativeAdResponse2;
import com.elravo.api.DownloadApkInfo;
import com.elravo.sdk.business.download.ApkInfoFetcher;
import com.elravo.sdk.util.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;

public class KaiJiaNativeApkInfoLoader extends ApkInfoFetcher {

    private NativeAdResponse2 response;

    public KaiJiaNativeApkInfoLoader(NativeAdResponse2 response) {
        this.response = response;
    }

    @Override
    public void doFetch() {
        if (response == null || StringUtils2.isEmpty(response.getAppName())) {
            super.setApkInfo((DownloadApkInfo) null);
            return;
        }
        DownloadApkInfo downloadApkInfo = new DownloadApkInfo();
        downloadApkInfo.appName = response.getAppName() == null ? "" : response.getAppName();
        downloadApkInfo.versionName = response.getAppVersion() == null ? "" : response.getAppVersion();
        downloadApkInfo.authorName = response.getDeveloper() == null ? "" : response.getDeveloper();
        downloadApkInfo.privacyAgreementUrl = response.getPrivacy() == null ? "" : response.getPrivacy();
        downloadApkInfo.iconUrl = response.getIconUrl() == null ? "" : response.getIconUrl();
        String permissionLink = response.getPermissions();
        if (StringUtils2.isNotEmpty(permissionLink)) {
            // Permissions arrive as one newline-separated string, so "a\nb" becomes two entries.
            // String.split drops trailing empty strings, and permissions stays unset when the
            // string is empty.
            String[] infoListStr = permissionLink.split("\n");
            if (infoListStr != null) {
                downloadApkInfo.permissions = new ArrayList();
                downloadApkInfo.permissions.addAll(Arrays.asList(infoListStr));
            }
        }
        super.setApkInfo(downloadApkInfo);
    }

    @Override
    public DownloadApkInfo getApkInfo() {
        return null;
    }
}
