package com.norveza.service;

import android.app.Application;

import com.norveza.common.CommonParams;
import com.norveza.controller.account.AppEnvironment;
import com.norveza.router.RouterConfig;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppUtils;

/**
 * The "app_info" service: the application's own name, version, channel, keys and debug switch.
 */
public class AppConfigProvider implements AppEnvironment {

    @Override
    public Application getAppContext() {
        return AppContextHolder.getApplication();
    }

    @Override
    public String getAppName() {
        return AppUtils.getAppName();
    }

    @Override
    public String getVersionName() {
        return AppUtils.getAppVersionName();
    }

    @Override
    public String getChannelId() {
        return CommonParams.getChannelId();
    }

    /**
     * The app's own link scheme, which the web container lets through.
     */
    @Override
    public String getUuid() {
        return RouterConfig.getScheme();
    }

    @Override
    public String getDeviceId() {
        return CommonParams.getImei();
    }

    @Override
    public boolean isDebugMode() {
        return AppConfig.DEBUG;
    }

    @Override
    public String getAppKey() {
        return AppConfig.getAppKey();
    }
}
