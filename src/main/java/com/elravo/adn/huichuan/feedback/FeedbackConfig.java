/*
 * Holds the parameters of one feedback report, filled only through the nested Builder. The type
 * decides which URLs of the ad FeedbackManager reports and which optional field it reads: subId
 * for type 2, errorCode for type 3, the VideoPlayData for types 4 to 8, and JumpInfo for type 9.
 * Fields that do not belong to the chosen type keep their defaults and are ignored.
 */
package com.elravo.adn.huichuan.feedback;

import com.elravo.adn.huichuan.constant.ErrorCode;
import com.elravo.adn.huichuan.data.AdItem;
import com.elravo.adn.huichuan.data.VideoPlayData;

public class FeedbackConfig {

    /**
     * Ad whose URL lists are reported; FeedbackManager sends nothing when it is null.
     */
    private AdItem adData;
    /**
     * 上报类型
     */
    private int type;
    /**
     * Number of extra attempts after a failed request, passed to FeedbackHandler; 0 means a single
     * attempt.
     */
    private int retryCount;
    /**
     * 目前该字段只在类型 3 下有意义
     */
    private ErrorCode errorCode;

    /**
     * 目前该字段只在类型 2 下有意义
     */
    private int subId;

    /**
     * 目前该字段只在类型 9 下有意义
     */
    private JumpInfo jumpInfo;

    /**
     * 目前该字段只在类型 4~8 下有意义
     */
    private VideoPlayData adItem;

    public VideoPlayData getAdItem() {
        return adItem;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public AdItem getAdData() {
        return adData;
    }

    public int getType() {
        return type;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getSubId() {
        return subId;
    }

    public JumpInfo getJumpInfo() {
        return jumpInfo;
    }

    public static class Builder {
        private AdItem adData;
        private int type;
        private int retryCount;
        private ErrorCode errorCode;
        private VideoPlayData adItem;
        /**
         * Defaults to -1, which FeedbackManager treats as no subid, so type 2 URLs go out without
         * hc_subid unless a value of 0 or more is set.
         */
        private int subId = -1;
        private JumpInfo jumpInfo;

        public Builder setSubId(int subId) {
            this.subId = subId;
            return this;
        }

        public Builder setAdItem(VideoPlayData adItem) {
            this.adItem = adItem;
            return this;
        }

        public Builder setJumpInfo(JumpInfo jumpInfo) {
            this.jumpInfo = jumpInfo;
            return this;
        }

        public Builder setErrorCode(ErrorCode errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public AdItem getAdData() {
            return adData;
        }

        public Builder setAdData(AdItem adData) {
            this.adData = adData;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * Copies the builder's current values into a new config, so later changes to the builder
         * do not alter configs already built.
         */
        public FeedbackConfig build() {
            FeedbackConfig config = new FeedbackConfig();
            config.adData = adData;
            config.type = type;
            config.retryCount = retryCount;
            config.errorCode = errorCode;
            config.adItem = adItem;
            config.jumpInfo = jumpInfo;
            config.subId = subId;
            return config;
        }

    }
}
