package com.elravo.api;

import java.util.List;

/**
 * An ad app's details shown before its download.
 */
public class DownloadApkInfo {

    public String appName;
    public String versionName;
    public String authorName;
    public String iconUrl;
    public long apkPublishTime;
    public long fileSize;
    public List<String> permissions;
    public List<String> permissionDescriptions;
    public String permissionUrl;
    public String privacyAgreementUrl;
}
