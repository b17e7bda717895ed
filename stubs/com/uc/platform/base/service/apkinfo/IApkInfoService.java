package com.uc.platform.base.service.apkinfo;

/**
 * Stand-in for the UC platform's app information service, implemented by the app.
 */
public interface IApkInfoService {
    String getAppPfid();

    String getAppPrd();

    String getAppVersionName();

    String getAppSubversion();

    String getAppBuildSequence();
}
