package com.norveza.ad.apkdownload;

import java.util.List;

/**
 * The app's copy of an ad app's details for the download confirmation dialog.
 */
public class ApkInfo2 {

    private String mAppName;

    private String mVersionName;

    private String mAuthorName;

    private String mIconUrl;

    private long mApkPublishTime;

    private long mFileSize;

    private List<String> mPermissions;

    private String mPermissionUrl;

    private String mPrivacyAgreementUrl;

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public void setAuthorName(String authorName) {
        mAuthorName = authorName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public long getApkPublishTime() {
        return mApkPublishTime;
    }

    public void setApkPublishTime(long apkPublishTime) {
        mApkPublishTime = apkPublishTime;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    public void setPermissions(List<String> permissions) {
        mPermissions = permissions;
    }

    public String getPermissionUrl() {
        return mPermissionUrl;
    }

    public void setPermissionUrl(String permissionUrl) {
        mPermissionUrl = permissionUrl;
    }

    public String getPrivacyAgreementUrl() {
        return mPrivacyAgreementUrl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        mPrivacyAgreementUrl = privacyAgreementUrl;
    }
}
