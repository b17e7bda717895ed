/*
 * Holds the settings for one ad slot. They are built through the nested Builder: callers chain its
 * setters, then build() hands the builder to the private constructor, which copies every builder
 * field into the new SlotInfo. After construction most values are read through getters, but
 * slotId, userID, extraData, extraParams, codePrice and the client-reward and top-view flags can
 * still be changed through public setters. Several defaults are written twice, once in the field
 * initializers here and once in Builder. Only the Builder's values reach a built object, because
 * the constructor assigns every field.
 */
package com.bravadex.android.ad.data;

public class SlotInfo {

    private String slotId;

    /**
     * The empty-string initializer never survives construction. The constructor assigns
     * Builder.userID, which stays null unless userID(...) was called, and extraData behaves the
     * same way.
     */
    private String userID = "";

    private String extraData = "";

    private boolean isClientReward;

    // 该广告是否需要支持应用顶部控件
    private boolean isSupportTopView = true;

    private ExtendMapParams extraParams;

    private String appName;

    private String rewardTip;

    // 开屏广告的渲染图片的规格
    private int imgWidth;
    private int imgHeight;

    private int timeOut;

    // 代码位价格 (RTB)
    private float codePrice;

    // 曝光次数上限
    private int exposureLimit;

    private float rtbRate = 1.0f;

    private int drawType;

    // 缓存过期时间
    private long cacheExpireMillisecond;

    /**
     * 支持客户端竞价轮数
     */
    private int biddingTimes = -1;

    /**
     * Defaults to false here, but Builder defaults it to true. A built SlotInfo therefore carries
     * true unless setRequestAdStrategyOnEmpty(false) was called.
     */
    private boolean requestAdStrategyOnEmpty;
    /**
     * 流量组id
     */
    private String strategyGroupId;

    /**
     * 单次成功请求的广告数量
     */
    private int requestSuccessLimit;

    /**
     * 开启gdt 功能，点击下载应用是否需要弹出confirm弹窗
     */
    private boolean isDownloadAppConfirmOpen = true;

    private String sdkAdType;

    /**
     * 是否自定义渲染开屏广告
     */
    private boolean isUseCustomRenderSplashAd;

    /**
     * Reads rewardTip, imgWidth and imgHeight through the Builder's getters and every other value
     * straight from its private fields. The setter calls and the direct assignments have the same
     * effect, since these setters only assign.
     */
    private SlotInfo(Builder builder) {
        // Builder.codeId becomes slotId, so the two names carry the same value.
        setSlotId(builder.codeId);
        setUserID(builder.userID);
        setExtraData(builder.extraData);
        setClientReward(builder.isClientReward);
        setExtraParams(builder.extraParams);
        this.imgWidth = builder.getImgWidth();
        this.imgHeight = builder.getImgHeight();
        this.rewardTip = builder.getRewardTip();
        this.timeOut = builder.timeOut;
        this.exposureLimit = builder.exposureLimit;
        this.codePrice = builder.codePrice;
        this.drawType = builder.drawType;
        this.rtbRate = builder.rtbRate;
        // Builder starts this at 30 * 60 * 1000 = 1,800,000 ms. Unlike the field's own zero
        // default, a built object therefore has a 30-minute expiry unless
        // cacheExpireMillisecond(...) overrides it.
        this.cacheExpireMillisecond = builder.cacheExpireMillisecond;
        this.isSupportTopView = builder.isSupportTopView;
        // Stays -1 unless biddingTimes(...) was called, since both this class and Builder start at
        // -1.
        this.biddingTimes = builder.biddingTimes;
        this.requestSuccessLimit = builder.requestSuccessLimit;
        this.appName = builder.appName;
        this.strategyGroupId = builder.strategyGroupId;
        this.isDownloadAppConfirmOpen = builder.isDownloadAppConfirmOpen;
        this.sdkAdType = builder.sdkAdType;
        this.requestAdStrategyOnEmpty = builder.requestAdStrategyOnEmpty;
        this.isUseCustomRenderSplashAd = builder.isUseCustomRenderSplashAd;
    }

    public boolean isUseCustomRenderSplashAd() {
        return isUseCustomRenderSplashAd;
    }

    public boolean isDownloadAppConfirmOpen() {
        return isDownloadAppConfirmOpen;
    }

    public int getRequestSuccessLimit() {
        return requestSuccessLimit;
    }

    public String getAppName() {
        return appName;
    }

    public String getStrategyGroupId() {
        return strategyGroupId;
    }

    public int getBiddingTimes() {
        return biddingTimes;
    }

    public long getCacheExpireMillisecond() {
        return cacheExpireMillisecond;
    }

    public float getRtbRate() {
        return rtbRate;
    }

    public int getDrawType() {
        return drawType;
    }

    /**
     * codePrice can be changed after build(), so a stored SlotInfo may later report a different
     * price from the one it was built with.
     */
    public void setCodePrice(float codePrice) {
        this.codePrice = codePrice;
    }

    public float getCodePrice() {
        return codePrice;
    }

    public int getExposureLimit() {
        return exposureLimit;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public boolean isClientReward() {
        return isClientReward;
    }

    public boolean isSupportTopView() {
        return isSupportTopView;
    }

    /**
     * Overrides the top-view flag after build(), which is true by default in both SlotInfo and
     * Builder.
     */
    public void setSupportTopView(boolean supportTopView) {
        isSupportTopView = supportTopView;
    }

    public void setClientReward(boolean clientReward) {
        isClientReward = clientReward;
    }

    public String getRewardTip() {
        return rewardTip;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public ExtendMapParams getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(ExtendMapParams extraParams) {
        this.extraParams = extraParams;
    }

    public String getSdkAdType() {
        return sdkAdType;
    }

    public boolean isRequestAdStrategyOnEmpty() {
        return requestAdStrategyOnEmpty;
    }

    @Override
    public String toString() {
        // Only slotId (printed under the label codeId), userID and extraData appear; the other
        // settings are left out of the string.
        return "SlotInfo{" + "codeId='" + slotId + '\'' + ", userID='" + userID + '\'' + ", extraData='"
                + extraData + '\'' + '}';
    }

    /**
     * Each setter returns this, so calls can be chained in one expression. Each call overwrites
     * the previous value and nothing is checked, so zero, negative or null values pass straight
     * into the built object.
     */
    public static final class Builder {

        private String codeId;

        private String userID;

        private String extraData;

        private boolean isClientReward;

        // 该广告是否需要支持应用顶部控件
        private boolean isSupportTopView = true;

        private ExtendMapParams extraParams;

        private String rewardTip;
        private int imgWidth;
        private int imgHeight;
        private int timeOut;

        // 代码位价格 (RTB)
        private float codePrice;

        // 曝光次数上限
        private int exposureLimit;

        /**
         * Stays 1.0f unless setRtbRate(...) is called, matching SlotInfo's own initializer.
         */
        private float rtbRate = 1.0f;

        private int drawType;

        // 缓存过期时间
        private long cacheExpireMillisecond = 30 * 60 * 1000;

        /**
         * 支持客户端竞价轮数
         */
        private int biddingTimes = -1;

        /**
         * This true default, not the false one on SlotInfo's field, is what a built object
         * receives.
         */
        private boolean requestAdStrategyOnEmpty = true;
        /**
         * 流量组id
         */
        private String strategyGroupId;

        /**
         * 单次成功请求的广告数量
         */
        private int requestSuccessLimit;
        /**
         * 开启gdt 功能，点击下载应用是否需要弹出confirm弹窗
         */
        private boolean isDownloadAppConfirmOpen = true;

        private String appName;

        private String sdkAdType;

        /**
         * 是否自定义渲染开屏广告
         */
        private boolean isUseCustomRenderSplashAd;

        public Builder setUseCustomRenderSplashAd(boolean useCustomRenderSplashAd) {
            isUseCustomRenderSplashAd = useCustomRenderSplashAd;
            return this;
        }

        public Builder setDownloadAppConfirmOpen(boolean downloadAppConfirmOpen) {
            isDownloadAppConfirmOpen = downloadAppConfirmOpen;
            return this;
        }

        public Builder requestSuccessLimit(int requestSuccessLimit) {
            this.requestSuccessLimit = requestSuccessLimit;
            return this;
        }

        public Builder biddingTimes(int biddingTimes) {
            this.biddingTimes = biddingTimes;
            return this;
        }

        public Builder cacheExpireMillisecond(long cacheExpireMillisecond) {
            this.cacheExpireMillisecond = cacheExpireMillisecond;
            return this;
        }

        public Builder setRtbRate(float rtbRate) {
            this.rtbRate = rtbRate;
            return this;
        }

        public Builder setDrawType(int drawType) {
            this.drawType = drawType;
            return this;
        }

        public Builder setCodePrice(float codePrice) {
            this.codePrice = codePrice;
            return this;
        }

        public Builder setExposureLimit(int exposureLimit) {
            this.exposureLimit = exposureLimit;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        /**
         * Only rewardTip, imgWidth and imgHeight have getters, which the SlotInfo constructor uses
         * in place of direct field access.
         */
        public String getRewardTip() {
            return rewardTip;
        }

        public Builder setRewardTip(String rewardTip) {
            this.rewardTip = rewardTip;
            return this;
        }

        public Builder setImgWidth(int imgWidth) {
            this.imgWidth = imgWidth;
            return this;
        }

        public int getImgWidth() {
            return imgWidth;
        }

        public Builder setImgHeight(int imgHeight) {
            this.imgHeight = imgHeight;
            return this;
        }

        public int getImgHeight() {
            return imgHeight;
        }

        public Builder codeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder userID(String userID) {
            this.userID = userID;
            return this;
        }

        public Builder extraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public Builder isClientReward(boolean isClientReward) {
            this.isClientReward = isClientReward;
            return this;
        }

        public Builder isSupportTopView(boolean isSupportTopView) {
            this.isSupportTopView = isSupportTopView;
            return this;
        }

        public Builder extraParams(ExtendMapParams extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setStrategyGroupId(String strategyGroupId) {
            this.strategyGroupId = strategyGroupId;
            return this;
        }

        public Builder setSdkAdType(String sdkAdType) {
            this.sdkAdType = sdkAdType;
            return this;
        }

        public Builder setRequestAdStrategyOnEmpty(boolean requestAdStrategyOnEmpty) {
            this.requestAdStrategyOnEmpty = requestAdStrategyOnEmpty;
            return this;
        }

        /**
         * Each call creates a new SlotInfo from the builder's current values, so one Builder can
         * produce several objects. Later setter calls on the Builder do not change objects already
         * built, though the same ExtendMapParams instance is shared by reference.
         */
        public SlotInfo build() {
            return new SlotInfo(this);
        }
    }
}
