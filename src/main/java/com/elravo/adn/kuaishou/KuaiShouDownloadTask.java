/*
 * Builds a DownloadApkInfo from a KsNativeAd's app details and hands it to the ApkInfoFetcher base
 * through setApkInfo, or hands it null when there is no usable ad. doFetch does the work; the
 * result is reported only through setApkInfo.
 */
package com.elravo.adn.kuaishou;

import android.text.TextUtils;

import com.kwad.sdk.api.KsNativeAd;
import com.elravo.api.DownloadApkInfo;
import com.elravo.sdk.business.download.ApkInfoFetcher;
import com.elravo.sdk.util.StringHelper;

import java.util.ArrayList;

public class KuaiShouDownloadTask extends ApkInfoFetcher {

    private KsNativeAd ad;

    public KuaiShouDownloadTask(KsNativeAd feed) {
        ad = feed;
    }


    @Override
    protected void doFetch() {
        // An ad counts as usable only when it is non-null and has a non-empty app name; any other
        // case reports null to the base.
        if (ad != null && !StringHelper.isEmpty(ad.getAppName())) {
            DownloadApkInfo apkInfo = new DownloadApkInfo();
            // Null text fields become "" so readers need no null checks; authorName is the one
            // string copied as is, so it may still be null.
            apkInfo.appName = ad.getAppName() == null ? "" : ad.getAppName();
            apkInfo.versionName = ad.getAppVersion() == null ? "" : ad.getAppVersion();
            apkInfo.authorName = ad.getProductName();
            apkInfo.iconUrl = ad.getAppIconUrl() == null ? "" : ad.getAppIconUrl();
            apkInfo.privacyAgreementUrl = ad.getAppPrivacyUrl() == null ? "" : ad.getAppPrivacyUrl();
            apkInfo.fileSize = ad.getAppPackageSize();
            // The single permission string becomes the only entry of both the permission list and
            // the description list; when it is null or empty both lists are left unset.
            String permission = ad.getPermissionInfo();
            if (!TextUtils.isEmpty(permission)) {
                apkInfo.permissions = new ArrayList<>();
                apkInfo.permissions.add(permission);

                apkInfo.permissionDescriptions = new ArrayList<>();
                apkInfo.permissionDescriptions.add(permission);
            }
            setApkInfo(apkInfo);
        } else {
            setApkInfo(null);
        }
    }

    @Override
    public DownloadApkInfo getApkInfo() {
        return null;
    }
}
