/*
 * Holds the process-wide state for the API ad source, namely the debug flag, source key, last
 * config and the splash whole-area click flag, and sets up the common ad SDK once. dealInit does
 * the real setup and marks it done; the static init replays it from the stored config, and
 * setAdConfig stores a new config and clears the done flag so the next init runs setup again.
 * getAdControllerClass returns AdAPIController, which reads this state.
 */
package com.bravadex.android.ad.api;

import android.content.Context;

import com.bravadex.android.ad.AdSDKInterface;
import com.bravadex.android.ad.IRealTimeInfoCallback;
import com.bravadex.android.ad.controller.IAdController;
import com.bravadex.android.ad.data.AdConfig;
import com.bravadex.android.ad.data.AdExtraConfig;
import com.norveza.controller.ad.common.api.AdSdkConfig2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * API 广告 SDK 接入
 */
public class AdAPISDK implements AdSDKInterface {

    public static boolean DEBUG;
    public static int sAdSourceKey;
    private static AdConfig sAdConfig;
    private static boolean sDisableAllAreaClickable;
    /**
     * Marks a completed SDK setup; it is only set after a successful AdSdkConfig2 init and cleared
     * by setAdConfig.
     */
    private static AtomicBoolean sInit = new AtomicBoolean(false);

    /**
     * 设置广告配置，用于初始化
     */
    @Override
    public void setAdConfig(AdConfig adConfig) {
        if (adConfig == null) {
            return;
        }
        DEBUG = AdConfig.DEBUG;
        sAdConfig = adConfig;
        sDisableAllAreaClickable = adConfig.disableAllAreaClickable();
        // Clearing the flag makes the next init call rebuild the SDK config from this new
        // AdConfig.
        sInit.set(false);
    }

    /**
     * 开屏是否禁用所有区域点击
     */
    public static boolean disableAllAreaClickable() {
        return sDisableAllAreaClickable;
    }

    /**
     * 初始化
     */
    static void init(Context context) {
        // Does nothing until some config has been stored by setAdConfig or dealInit.
        if (sAdConfig != null) {
            dealInit(context, sAdConfig);
        }
    }

    @Override
    public void init(Context context, AdConfig adConfig) {
        dealInit(context, adConfig);
    }

    public static void dealInit(Context context, AdConfig config) {
        // Once setup has succeeded, later calls with any config are no-ops until setAdConfig
        // resets the flag.
        if (sInit.get()) {
            return;
        }
        DEBUG = AdConfig.DEBUG;
        sAdConfig = config;
        // The config is stored before this check, but a non-AdExtraConfig leaves the done flag
        // unset, so each later call tries again. Debug builds throw instead of returning.
        if (!(config instanceof AdExtraConfig)) {
            if (DEBUG) {
                throw new RuntimeException("init need use AdExtraConfig");
            }
            return;
        }
        sDisableAllAreaClickable = config.disableAllAreaClickable();
        AdExtraConfig adConfig = (AdExtraConfig) config;
        final IRealTimeInfoCallback obtainPublicParams = adConfig.getRealTimeInfoCallback();


        new AdSdkConfig2.Builder()
                .setAppContext(context.getApplicationContext())
                .setCacheEnabled(adConfig.rewardVideoMute())
                .setDebug(DEBUG)
                .setAdEnabled(adConfig.isOnlineEnv())
                .setTestDeviceIds(adConfig.getFullScreenStyles())
                // 控制WiFi下下载类型广告是否进入直接下载模式
                .setWifiDirectDownload(adConfig.isWifiDirectDownload())
                // 控制非WiFi下下载类型广告是否进入直接下载模式
                .setMobileDirectDownload(adConfig.isMobileDirectDownload())
                .setChannel(adConfig.getAppName())
                //app version
                .setAppVersion(adConfig.getAppVersion())
                .setSourceId(adConfig.getWid())
                .setDeviceId(adConfig.getUa())
                .setUserId(adConfig.getOriginUtdid())
                .setOaid(adConfig.getOaid())
                .setCallback(new AdSdkConfig2.AdCallback() {
                    // Location is read from the real-time callback each time this is called; with
                    // no callback configured, an empty string is returned.
                    public String getLatitude() {
                        return obtainPublicParams == null ? "" : obtainPublicParams
                                .getLatitude();
                    }

                    public String getLongitude() {
                        return obtainPublicParams == null ? "" : obtainPublicParams
                                .getLongitude();
                    }
                })
                .init();
        // Set only after the builder's init call returns, so an exception there leaves setup to be
        // retried.
        sInit.set(true);
    }

    @Override
    public Class<? extends IAdController> getAdControllerClass() {
        return AdAPIController.class;
    }

    /**
     * 设置 API SourceKey
     */
    @Override
    public void setAdSourceKey(int sourceKey) {
        sAdSourceKey = sourceKey;
    }

    @Override
    public void requestPermissionIfNecessary(Context context) {

    }

}
