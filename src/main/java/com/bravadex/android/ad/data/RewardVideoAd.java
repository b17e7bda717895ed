/*
 * Represents one reward-video ad as the IRewardVideoAd interface exposes it, built through the
 * nested Builder. Builder collects title, description, click URL, mode, image list, ids, expiry
 * time, source key and price. build passes the builder to the private constructor, which copies
 * those values through the public setters. Placement id, extended params and APK info are not
 * carried by Builder; they stay null until their setters are called on the built object. The ad
 * network type is always reported as none.
 */
package com.bravadex.android.ad.data;

import com.bravadex.android.ad.export.AdnType;
import com.bravadex.android.ad.export.IRewardVideoAd;

import java.util.List;

/**
 * 激励视频广告数据模型
 */
public class RewardVideoAd implements IRewardVideoAd {

    private String desc;
    private String clickUrl;
    private List<ImageInfo> imageInfoList;
    private String title;
    private int mode;
    // 唯一  rewardVideoAd
    private String adUniqueId = "";
    /**
     * Not set by Builder; it stays null unless setPlacementId is called after build.
     */
    private String placementId;

    private String slotId;
    private int adSourceKey;
    private long expiredTime;
    /**
     * Like adApkInfo below, filled only by its own setter after the ad is built.
     */
    private ExtendMapParams extendMapParams;
    private String requestId;
    private AdApkInfo adApkInfo;
    private float codePrice;

    /**
     * Private, so instances come only from Builder.build. Values pass straight through the setters
     * with no validation.
     */
    private RewardVideoAd(Builder builder) {
        // This overwrites the empty-string initializer of adUniqueId. An ad built without calling
        // Builder.adUniqueId therefore carries null, not an empty string.
        setAdUniqueId(builder.adUniqueId);
        setExpiredTime(builder.expiredTime);
        setAdSourceKey(builder.adSourceKey);
        setSlotId(builder.slotId);
        setClickUrl(builder.clickUrl);
        setTitle(builder.title);
        setDesc(builder.desc);
        setMode(builder.mode);
        setImageInfoList(builder.imageInfoList);
        setAdRequestId(builder.requestId);
        // Builder holds codePrice as an int, so the price widens to float here; for example,
        // codePrice(150) gives 150.0f. Fractional prices can only be set afterwards through
        // setCodePrice.
        setCodePrice(builder.codePrice);
    }

    public void setExtendMapParams(ExtendMapParams extendMapParams) {
        this.extendMapParams = extendMapParams;
    }

    @Override
    public float getCodePrice() {
        return codePrice;
    }

    public void setAdApkInfo(AdApkInfo adApkInfo) {
        this.adApkInfo = adApkInfo;
    }

    @Override
    public AdApkInfo getAdApkInfo() {
        return adApkInfo;
    }

    public void setCodePrice(float codePrice) {
        this.codePrice = codePrice;
    }

    /**
     * Named differently from its getter, getRequestId. The constructor uses it to store the
     * builder's requestId.
     */
    public void setAdRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setImageInfoList(List<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setAdUniqueId(String adUniqueId) {
        this.adUniqueId = adUniqueId;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setAdSourceKey(int adSourceKey) {
        this.adSourceKey = adSourceKey;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    @Override
    public String getAdUniqueId() {
        return adUniqueId;
    }

    @Override
    public int getAdSourceKey() {
        return adSourceKey;
    }

    @Override
    public String getSlotId() {
        return slotId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public ExtendMapParams getExtendMapParams() {
        return extendMapParams;
    }

    @Override
    public long getExpiredTime() {
        return expiredTime;
    }

    @Override
    public AdnType getAdnType() {
        // Fixed to AdnType.none regardless of any field.
        return AdnType.none;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    /**
     * Covers ids, expiry, source key, placement, slot and click URL only. Title, description,
     * mode, images, price and request id are left out.
     */
    @Override
    public String toString() {
        return "RewardVideoAd{" + "adUniqueId='" + adUniqueId + '\'' + ", expiredTime=" + expiredTime
                + ", adSourceKey=" + adSourceKey + ", placementId='" + placementId + '\'' + ", slotId='"
                + slotId + '\'' + ", clickUrl='" + clickUrl + '\'' + '}';

    }

    @Override
    public String getClickUrl() {
        return clickUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return desc;
    }

    @Override
    public int getMode() {
        return mode;
    }

    /**
     * Returns the stored list itself, the same reference the builder was given, or null if none
     * was set.
     */
    @Override
    public List<ImageInfo> getImageInfos() {
        return imageInfoList;
    }

    /**
     * Fields mirror those of the ad. Each setter returns the builder for chaining, and any field
     * never set keeps its Java default.
     */
    public static final class Builder {
        private String title;
        private String desc;
        private String clickUrl;
        private String adUniqueId;
        private String slotId;
        private long expiredTime;
        private int adSourceKey;
        private int mode;
        private List<ImageInfo> imageInfoList;
        private String requestId;
        /**
         * Kept as an int, unlike the float codePrice field of the ad.
         */
        private int codePrice;

        public Builder codePrice(int codePrice) {
            this.codePrice = codePrice;
            return this;
        }

        public Builder requestId(String val) {
            requestId = val;
            return this;
        }

        public Builder clickUrl(String val) {
            clickUrl = val;
            return this;
        }

        public Builder title(String val) {
            title = val;
            return this;
        }

        public Builder desc(String val) {
            desc = val;
            return this;
        }

        public Builder mode(int val) {
            mode = val;
            return this;
        }

        public Builder imageInfoList(List<ImageInfo> val) {
            imageInfoList = val;
            return this;
        }

        public Builder adUniqueId(String val) {
            adUniqueId = val;
            return this;
        }

        public Builder expiredTime(long val) {
            expiredTime = val;
            return this;
        }

        public Builder adSourceKey(int val) {
            adSourceKey = val;
            return this;
        }

        public Builder slotId(String val) {
            slotId = val;
            return this;
        }

        /**
         * Each call makes a new ad from the current builder values. One builder can therefore
         * produce several ads that share the same image list reference.
         */
        public RewardVideoAd build() {
            return new RewardVideoAd(this);
        }
    }
}
