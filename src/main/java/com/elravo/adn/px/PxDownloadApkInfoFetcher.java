/*
 * Gets download details for an app-install ad by asking the ad object it was given for its
 * download info, then converting the reply into the SDK's DownloadApkInfo. doFetch picks the ad
 * type with instanceof checks and registers a callback. Every callback leads into onApkInfoLoaded,
 * which copies the fields and stores the result through the parent's setApkInfo, or stores null
 * when nothing usable came back. The result therefore arrives asynchronously, whenever the ad
 * object invokes its callback.
 */
package com.elravo.adn.px;

import com.elravo.api.DownloadApkInfo;
import com.elravo.sdk.business.download.ApkInfoFetcher;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.PermissionUtil;
import com.elravo.sdk.util.StringUtil;
import com.pexin.family.client.ApkInfo;
import com.pexin.family.client.DLInfoCallback;
import com.pexin.family.client.PxBanner;
import com.pexin.family.client.PxNativeInfo;
import com.pexin.family.client.PxReward;
import com.pexin.family.client.PxSplash;

public class PxDownloadApkInfoFetcher extends ApkInfoFetcher {
    private static final String logTag = "PxDownloadApkInfoFetcher";
    /**
     * This is the ad object asked for download info. Only splash, reward, banner and native-info
     * instances lead to a request.
     */
    private Object adObject;

    public PxDownloadApkInfoFetcher(Object adObject){
        this.adObject = adObject;
    }

    @Override
    public void doFetch() {
        // An adObject of any other type, or null, matches no branch, so nothing is requested and
        // setApkInfo is never called for this fetch.
        if(adObject instanceof PxSplash){
            ((PxSplash) adObject).fetchDownloadInfo(new DLInfoCallback() {
                @Override
                public void infoLoaded(ApkInfo apkInfo) {
                    onApkInfoLoaded(apkInfo);
                }
            });
        }else if(adObject instanceof PxReward){
            ((PxReward) adObject).fetchDownloadInfo(new DLInfoCallback() {
                @Override
                public void infoLoaded(ApkInfo apkInfo) {
                    onApkInfoLoaded(apkInfo);
                }
            });
        }else if(adObject instanceof PxBanner){
            ((PxBanner) adObject).fetchDownloadInfo(new DLInfoCallback() {
                @Override
                public void infoLoaded(ApkInfo apkInfo) {
                    onApkInfoLoaded(apkInfo);
                }
            });
        }else if(adObject instanceof PxNativeInfo){
            ((PxNativeInfo) adObject).fetchDownloadInfo(new DLInfoCallback() {
                @Override
                public void infoLoaded(ApkInfo apkInfo) {
                    onApkInfoLoaded(apkInfo);
                }
            });
        }
    }

    private void onApkInfoLoaded(ApkInfo apkInfo) {
        // A reply without an app name counts as a failed fetch, so a stored info object always has
        // its name filled.
        if(apkInfo != null && StringUtil.isNotEmpty(apkInfo.appName)){
            DownloadApkInfo noahApkInfo = new DownloadApkInfo();
            noahApkInfo.apkPublishTime = apkInfo.apkPublishTime;
            noahApkInfo.appName = apkInfo.appName;
            noahApkInfo.authorName = apkInfo.authorName;
            noahApkInfo.iconUrl = apkInfo.iconUrl;
            noahApkInfo.privacyAgreementUrl = apkInfo.privacyAgreementUrl;
            noahApkInfo.versionName = apkInfo.versionName;
            noahApkInfo.permissions = apkInfo.permissions;
            noahApkInfo.fileSize = apkInfo.fileSize;

            // Permission descriptions are derived from the raw permission list rather than copied
            // from the reply.
            noahApkInfo.permissionDescriptions = PermissionUtil.getDescriptions(apkInfo.permissions);
            LogUtil.logWithCategory("Noah-Debug", logTag, "px fetch DownloadApkInfo success.");
            super.setApkInfo(noahApkInfo);
        }else{
            LogUtil.logWithCategory("Noah-Debug", logTag, "px fetch DownloadApkInfo fail.");
            // The cast selects the setApkInfo overload that takes a DownloadApkInfo. Passing null
            // still tells the parent that the fetch ended, just without info.
            super.setApkInfo((DownloadApkInfo) null);
        }
    }


    @Override
    public DownloadApkInfo getApkInfo() {
        return null;
    }

}
