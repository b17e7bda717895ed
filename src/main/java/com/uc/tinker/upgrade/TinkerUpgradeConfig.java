/*
 * Holds the settings used to build upgrade requests, and is created only through Builder. Fixed
 * values are copied from the builder at build time. Bid, utdid and custom key-values come from an
 * IGetLazyConfigValue provider on each call, so they can change after the config is made. Building
 * without a provider throws.
 */
package com.uc.tinker.upgrade;

import com.tencent.tinker.lib.util.TinkerLog;

import java.util.HashMap;
import java.util.Map;

public class TinkerUpgradeConfig {
    private static final String TAG = "Tinker." + TinkerUpgradeConfig.class.getSimpleName();

    /**
     * Supplies values that may not be known when the config is built. Each matching getter below
     * calls it again and logs the result.
     */
    public interface IGetLazyConfigValue {
        String getBid();

        String getUtdid();

        Map<String, String> getCustomKeyValues();
    }

    /**
     * Copies every builder field and checks the provider last, so a config without a provider is
     * never returned.
     */
    private TinkerUpgradeConfig(Builder builder) {
        mAppVer = builder.mAppVer;
        mChildVer = builder.mChildVer;
        mProductId = builder.mProductId;
        mLanguage = builder.mLanguage;
        mPfid = builder.mPfid;
        mUpgradeServerUrl = builder.mUpgradeServerUrl;
        mGetLazyConfigValue = builder.mGetLazyConfigValue;

        mUpgradeAfterInit = builder.mUpgradeAfterInit;
        mPollInterval = builder.mPollInterval;
        mPollTimes = builder.mPollTimes;
        mEnableEncrypt = builder.mEnableEncrypt;

        if (mGetLazyConfigValue == null) {
            throw new RuntimeException(TAG + ", IGetLazyConfigValue interface must be implements!");
        }
    }

    private String mAppVer;
    private String mChildVer;
    private String mProductId;
    private String mLanguage;
    private String mPfid;
    private IGetLazyConfigValue mGetLazyConfigValue;
    /**
     * Accumulates provider entries across calls. putAll adds or overwrites keys but never removes
     * them, and TinkerManager also puts "dv" into this same map.
     */
    private Map<String, String> mCustomKeyValues = new HashMap<>();

    //升级指定的服务器地址，如果不指定则使用升级SDK默认的地址
    private String mUpgradeServerUrl;

    //启动init多久之后才执行升级
    private int mUpgradeAfterInit;

    //轮询升级间隔
    private int mPollInterval;

    //轮询升级次数
    private int mPollTimes;

    //数据传输是否加密
    private boolean mEnableEncrypt;

    public String getAppVer() {
        return mAppVer;
    }

    public String getChildVer() {
        return mChildVer;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getBid() {
        final String bid = mGetLazyConfigValue.getBid();
        TinkerLog.i(TAG, "getBid:" + bid);
        return bid;
    }

    public String getPfid() {
        return mPfid;
    }

    public String getUtdid() {
        final String utdid = mGetLazyConfigValue.getUtdid();
        TinkerLog.i(TAG, "getUtdid:" + utdid);
        return utdid;
    }

    public String getUpgradeServerUrl() {
        return mUpgradeServerUrl;
    }

    public int getUpgradeAfterInit() {
        return mUpgradeAfterInit;
    }

    public int getPollInterval() {
        return mPollInterval;
    }

    public int getPollTimes() {
        return mPollTimes;
    }

    public boolean isEnableEncrypt() {
        return mEnableEncrypt;
    }

    /**
     * Merges a non-null, non-empty provider map into the internal map and returns that map itself.
     * A provider returning {a=1} and then {b=2} leaves {a=1, b=2}.
     */
    public Map<String, String> getCustomKeyValues() {
        final Map<String, String> customKeyValues = mGetLazyConfigValue.getCustomKeyValues();
        if (customKeyValues != null && !customKeyValues.isEmpty()) {
            mCustomKeyValues.putAll(customKeyValues);
        }
        return mCustomKeyValues;
    }

    public static class Builder {
        private String mAppVer;
        private String mChildVer;
        private String mProductId;
        private String mLanguage;
        private String mPfid;
        private String mUpgradeServerUrl;
        /**
         * Defaults are a delay after init of 10 * 1000 = 10000, a poll interval of 0, poll times
         * of 0 through Java's int default, and encryption on. The provider has no default and must
         * be set.
         */
        private int mUpgradeAfterInit = 10 * 1000;
        private int mPollInterval = 0;
        private int mPollTimes;
        private boolean mEnableEncrypt = true;
        private IGetLazyConfigValue mGetLazyConfigValue;

        public Builder setAppVer(String appVer) {
            this.mAppVer = appVer;
            return this;
        }

        public Builder setChildVer(String childVer) {
            this.mChildVer = childVer;
            return this;
        }

        public Builder setProductId(String productId) {
            this.mProductId = productId;
            return this;
        }

        public Builder setLanguage(String language) {
            this.mLanguage = language;
            return this;
        }

        public Builder setPfid(String pfid) {
            this.mPfid = pfid;
            return this;
        }

        public Builder setUpgradeServerUrl(String serverUrl) {
            this.mUpgradeServerUrl = serverUrl;
            return this;
        }

        public Builder setUpgradeAfterInit(int delay) {
            this.mUpgradeAfterInit = delay;
            return this;
        }

        public Builder setPollInterval(int pollInterval) {
            this.mPollInterval = pollInterval;
            return this;
        }

        public Builder setPollTimes(int pollTimes) {
            this.mPollTimes = pollTimes;
            return this;
        }

        public Builder setEnableEncrypt(boolean enable) {
            this.mEnableEncrypt = enable;
            return this;
        }

        /**
         * Required: build() throws if this was never called or was given null.
         */
        public Builder setGetLazyConfigValue(IGetLazyConfigValue l) {
            this.mGetLazyConfigValue = l;
            return this;
        }

        /**
         * Each call makes a new config that copies the builder's current fields, so the builder
         * can be reused.
         */
        public TinkerUpgradeConfig build() {
            return new TinkerUpgradeConfig(this);
        }
    }
}
