/*
 * Extends the base ad configuration with device identifiers, a user-agent, an environment flag,
 * reward-video and download behaviour flags, a real-time info callback and a banner A/B list.
 * Values are gathered in the nested Builder, whose setters return the Builder so that calls chain.
 * build() copies them into an object that exposes only getters. That is the only way to create
 * one, because the constructor is private. Overrides of the base setters just forward to the base
 * class and return this, which keeps the subclass type through a chain.
 */
package com.bravadex.android.ad.data;

import com.bravadex.android.ad.IRealTimeInfoCallback;

import java.util.List;

/**
 * 扩展字段 创建广告请求配置的额外对象
 */
public class AdExtraConfig extends AdConfig {
    private String oaid;
    private String originUtdid;
    private String wid;
    private String fr;
    private String ua;

    private IRealTimeInfoCallback realTimeInfoCallback;
    private boolean rewardVideoMute;
    private boolean isOnlineEnv;
    private String[] fullScreenStyles;
    private boolean forceDownloadJumpLandingPage;
    private int videoCacheWaitTime;
    private List<String> bannerStrategyAbTestList;

    /**
     * These two values are static. Each build() overwrites them, and every AdExtraConfig,
     * including ones built earlier, reports the most recently built values.
     */
    private static int sSplashDownloadStyle; //开屏广告下载样式

    private static int sShakeThreshold; //晃动阈值

    public int getShakeThreshold() {
        return sShakeThreshold;
    }
    public int getSplashDownloadStyle() {
        return sSplashDownloadStyle;
    }

    public String getWid() {
        return wid;
    }
    public String getFr() {
        return fr;
    }

    public String getOaid() {
        return oaid;
    }

    public String getOriginUtdid() {
        return originUtdid;
    }

    public String getUa() {
        return ua;
    }

    public IRealTimeInfoCallback getRealTimeInfoCallback() {
        return realTimeInfoCallback;
    }


    public boolean rewardVideoMute() {
        return rewardVideoMute;
    }

    public boolean isOnlineEnv() {
        return isOnlineEnv;
    }

    public String[] getFullScreenStyles() {
        return fullScreenStyles;
    }

    public boolean forceDownloadJumpLandingPage() {
        return forceDownloadJumpLandingPage;
    }

    public int getVideoCacheWaitTime() {
        return videoCacheWaitTime;
    }

    public List<String> getBannerStrategyAbTestList() {
        return bannerStrategyAbTestList;
    }

    /**
     * Runs the base constructor first, then copies each builder field in turn. The array and the
     * list are taken by reference, so later changes the caller makes to them show through the
     * getters.
     */
    private AdExtraConfig(final AdExtraConfig.Builder builder) {
        super(builder);
        oaid = builder.oaid;
        originUtdid = builder.originUtdid;
        ua = builder.ua;
        fr = builder.fr;
        wid = builder.wid;
        rewardVideoMute = builder.rewardVideoMute;
        isOnlineEnv = builder.isOnlineEnv;
        fullScreenStyles = builder.fullScreenStyles;
        realTimeInfoCallback = builder.rtInfoCallback;
        forceDownloadJumpLandingPage = builder.forceJumpLandingPage;
        videoCacheWaitTime = builder.videoCacheWaitTime;
        bannerStrategyAbTestList = builder.bannerStrategyAbTestList;
        // These writes hit class-wide fields. Building with the Builder defaults therefore resets
        // both values to 0 for all instances.
        sSplashDownloadStyle = builder.splashDownloadStyle;
        sShakeThreshold = builder.shakeThreshold;
    }


    public static final class Builder extends AdConfig.Builder {
        private String oaid;
        private String originUtdid;
        private String wid;
        private String fr;
        private String ua;

        private IRealTimeInfoCallback rtInfoCallback;
        /**
         * rewardVideoMute, isOnlineEnv and forceJumpLandingPage default to true.
         * videoCacheWaitTime, splashDownloadStyle and shakeThreshold default to 0, and the string
         * fields default to null.
         */
        private boolean rewardVideoMute = true;
        private boolean isOnlineEnv = true;
        /**
         * Each Builder gets its own new array. fullScreenStyles replaces the whole array rather
         * than adding to it.
         */
        private String[] fullScreenStyles = {"87", "88", "90", "92"};
        private boolean forceJumpLandingPage = true;
        private int videoCacheWaitTime;
        private List<String> bannerStrategyAbTestList;

        private int splashDownloadStyle;
        private int shakeThreshold;

        public Builder setWid(final String wid) {
            this.wid = wid;
            return this;
        }

        public Builder setFr(final String fr) {
            this.fr = fr;
            return this;
        }

        /**
         * @param oaid oaid
         * @return Builder
         */
        public Builder oaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder originUtdid(String originUtdid) {
            this.originUtdid = originUtdid;
            return this;
        }

        public Builder ua(String ua) {
            this.ua = ua;
            return this;
        }

        public Builder rewardVideoMute(boolean rewardVideoMute) {
            this.rewardVideoMute = rewardVideoMute;
            return this;
        }

        /**
         * Each override calls the base setter and then returns this typed as
         * AdExtraConfig.Builder. This keeps subclass setters such as oaid reachable later in the
         * same chain.
         */
        public Builder appVersion(String appVersion) {
            super.appVersion(appVersion);
            return this;
        }

        public Builder debug(boolean debug) {
            super.debug(debug);
            return this;
        }

        public Builder appId(String appId) {
            super.appId(appId);
            return this;
        }

        public Builder appName(String appName) {
            super.appName(appName);
            return this;
        }

        public Builder appKey(String appKey) {
            super.appKey(appKey);
            return this;
        }

        public Builder gender(int gender) {
            super.gender(gender);
            return this;
        }

        public Builder age(int age) {
            super.age(age);
            return this;
        }

        public Builder data(String data) {
            super.data(data);
            return this;
        }

        public Builder wifiDirectDownload(boolean enable) {
            super.wifiDirectDownload(enable);
            return this;
        }

        public Builder mobileDirectDownload(boolean enable) {
            super.mobileDirectDownload(enable);
            return this;
        }

        public Builder isOnlineEnv(boolean isOnlineEnv) {
            this.isOnlineEnv = isOnlineEnv;
            return this;
        }

        public Builder fullScreenStyles(String[] fullScreenStyles) {
            this.fullScreenStyles = fullScreenStyles;
            return this;
        }

        public Builder setRealTimeInfoCallback(IRealTimeInfoCallback rtInfoCallback) {
            this.rtInfoCallback = rtInfoCallback;
            return this;
        }

        public Builder forceDownloadJumpLandingPage(boolean forceJumpLandingPage) {
            this.forceJumpLandingPage = forceJumpLandingPage;
            return this;
        }

        public Builder videoCacheWaitTime(int videoCacheWaitTime) {
            this.videoCacheWaitTime = videoCacheWaitTime;
            return this;
        }

        public Builder setBannerStrategyAbTestList(List<String> bannerStrategyAbTestList) {
            this.bannerStrategyAbTestList = bannerStrategyAbTestList;
            return this;
        }

        public Builder setSplashDownloadStyle(int style) {
            this.splashDownloadStyle = style;
            return this;
        }

        public Builder setShakeThreshold(int shakeThreshold) {
            this.shakeThreshold = shakeThreshold;
            return this;
        }

        /**
         * Returns an AdExtraConfig built from the Builder's current values. The Builder can be
         * reused; each call makes a new object and also rewrites the shared static values.
         */
        @Override
        public AdExtraConfig build() {
            return new AdExtraConfig(this);
        }
    }

}
