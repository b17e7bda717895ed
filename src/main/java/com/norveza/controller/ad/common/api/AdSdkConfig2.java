/*
 * Keeps process-wide ad settings in static fields. An app builds an AdSdkConfig2.Builder, sets the
 * context, debug flag, feature switches and identity values, then calls init(). init() copies
 * everything into the statics, mirrors the context and debug flag into BuildConfig, and starts
 * StatManager. Every static getter returns its field's default (null or false) until init() runs,
 * and each later init() call replaces all values at once, including ones the new builder left at
 * their defaults. The loader classes copy DEBUG into their own constants when they are first
 * loaded, so init() has to run before them for debug logging to take effect.
 */
package com.norveza.controller.ad.common.api;

import android.content.Context;

import com.norveza.controller.ad.common.report.StatManager;
import com.belnotec.adversdk.BuildConfig;

/**
 * 广告全局配置
 *
 */
public class AdSdkConfig2 {

    public interface AdCallback {

    }

    /**
     * Set only by init(); it stays null before that, so getAppContext() callers must run after
     * initialization.
     */
    private static Context sAppContext;
    private static String sOAID;

    public static String getOAID() {
        return sOAID;
    }

    /**
     * 是否开启Debug模式
     */
    public static boolean DEBUG;

    /**
     * 是否开启广告
     */
    private static boolean adEnabled = true;

    // 非调试模式下始终开启
    public static boolean isAdEnabled() {
        // Example: after setDebug(false).setAdEnabled(false), isAdEnabled() still returns true;
        // only setDebug(true).setAdEnabled(false) makes it return false.
        if (!DEBUG) {
            return true;
        }
        return adEnabled;
    }

    /**
     * 是否开启图片缓存
     */
    private static boolean cacheEnabled;

    /**
     * 图片缓存是否开启
     *
     * @return 是否开启
     */
    public static boolean isCacheEnabled() {
        // This is false until init() runs. After init() it is true unless the builder called
        // setCacheEnabled(false), because the builder's default is true.
        return cacheEnabled;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * 信息流广告是否开启
     */
    private static boolean feedEnabled;

    /**
     * The feed, reward-video and splash switches default to false in the builder, so each must be
     * turned on before init() for its getter to report true.
     */
    public static boolean isFeedEnabled() {
        return feedEnabled;
    }

    /**
     * 激励视频广告是否开启
     */
    private static boolean rewardVideoEnabled;

    public static boolean isRewardVideoEnabled() {
        return rewardVideoEnabled;
    }

    /**
     * 开屏广告是否开启
     */
    private static boolean splashEnabled;

    public static boolean isSplashEnabled() {
        return splashEnabled;
    }


    /**
     * 渠道号
     */
    private static String channel;

    /**
     * 平台，例如：android
     */
    private static String platform;

    /**
     * 客户端版本号
     */
    private static String appVersion;

    /**
     * 信源id
     */
    private static String sourceId;
    /**
     * 用户ID
     */
    private static String userId;

    /**
     * 设备唯一ID标识
     */
    private static String deviceId;

    /**
     * 测试设备ID
     */
    private static String[] testDeviceIds;

    public static boolean isWifiDirectDownload() {
        return wifiDirectDownload;
    }

    private static boolean wifiDirectDownload;

    public static boolean isMobileDirectDownload() {
        return mobileDirectDownload;
    }

    private static boolean mobileDirectDownload;

    /**
     * Held only as a reference; the AdCallback interface declares no methods here.
     */
    private static AdCallback callback;

    /**
     * 构建器
     *
     */
    public static class Builder {
        /**
         * 是否开启调试模式
         */
        private boolean mDebug;
        /**
         * 客户端版本号
         */
        private String mAppVersion;
        /**
         * OAID
         */
        private String oaid;
        /**
         * 设备唯一ID标识
         */
        private String deviceId;

        /**
         * 信源ID
         */
        private String sourceId = "0";

        private AdCallback callback;
        /**
         * 测试设备ID
         */
        private String[] testDeviceIds;
        /**
         * 平台，例如：android
         */
        private String platform = "android";

        /**
         * Without this call, the source id that init() copies is "0".
         */
        public Builder setSourceId(String sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.mAppVersion = appVersion;
            return this;
        }

        public Builder setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setCallback(AdCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 渠道号
         */
        private String channel;

        /**
         * 用户ID
         */
        private String userId;

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        private Context mAppContext;

        public Builder setAppContext(Context context) {
            this.mAppContext = context;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.mDebug = debug;
            return this;
        }

        // 是否开启广告
        private boolean adEnabled = true;

        public Builder setAdEnabled(boolean adEnabled) {
            this.adEnabled = adEnabled;
            return this;
        }

        // 图片缓存是否开启
        private boolean cacheEnabled = true;

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        /**
         * 信息流广告是否开启
         */
        private boolean feedEnabled;

        /**
         * 激励视频广告是否开启
         */
        private boolean rewardVideoEnabled;

        /**
         * 开屏广告是否开启
         */
        private boolean splashEnabled;

        public Builder setFeedEnabled(boolean feedEnabled) {
            this.feedEnabled = feedEnabled;
            return this;
        }

        public Builder setRewardVideoEnabled(boolean rewardVideoEnabled) {
            this.rewardVideoEnabled = rewardVideoEnabled;
            return this;
        }

        public Builder setSplashEnabled(boolean splashEnabled) {
            this.splashEnabled = splashEnabled;
            return this;
        }

        public Builder setTestDeviceIds(String[] testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public Builder setWifiDirectDownload(boolean wifiDirectDownload) {
            this.wifiDirectDownload = wifiDirectDownload;
            return this;
        }

        public Builder setMobileDirectDownload(boolean mobileDirectDownload) {
            this.mobileDirectDownload = mobileDirectDownload;
            return this;
        }

        private boolean wifiDirectDownload;
        private boolean mobileDirectDownload;

        /**
         * 初始化广告SDK
         */
        public void init() {
            // The context is stored first and handed to BuildConfig, so later steps, including
            // StatManager.init at the end, see the same context. A builder that never had
            // setAppContext passes null through.
            sAppContext = mAppContext;
            BuildConfig.setAppContext(sAppContext);

            // DEBUG is written both here and in BuildConfig, so the two debug flags stay in step.
            DEBUG = this.mDebug;
            BuildConfig.DEBUG = this.mDebug;

            // adEnabled only matters while DEBUG is true; see isAdEnabled().
            AdSdkConfig2.adEnabled = this.adEnabled;
            AdSdkConfig2.cacheEnabled = this.cacheEnabled;

            AdSdkConfig2.feedEnabled = this.feedEnabled;
            AdSdkConfig2.rewardVideoEnabled = this.rewardVideoEnabled;
            AdSdkConfig2.splashEnabled = this.splashEnabled;

            AdSdkConfig2.channel = this.channel;
            // platform always takes the builder's fixed "android" value, since the builder offers
            // no setter for it.
            AdSdkConfig2.platform = this.platform;
            AdSdkConfig2.appVersion = this.mAppVersion;
            AdSdkConfig2.userId = this.userId;

            AdSdkConfig2.deviceId = this.deviceId;

            AdSdkConfig2.callback = this.callback;
            // oaid is exposed through getOAID(); channel, appVersion, userId, deviceId, sourceId
            // and testDeviceIds have no getter in this class.
            AdSdkConfig2.sOAID = this.oaid;
            AdSdkConfig2.sourceId = this.sourceId;

            AdSdkConfig2.testDeviceIds = this.testDeviceIds;
            AdSdkConfig2.mobileDirectDownload = this.mobileDirectDownload;
            AdSdkConfig2.wifiDirectDownload = this.wifiDirectDownload;
            // StatManager is initialized last, after every field is set, with the stored
            // application context.
            StatManager.getInstance().init(sAppContext);
        }
    }
}
