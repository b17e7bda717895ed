/*
 * Holds the display data for one feed-list ad behind the INativeAd interface, assembled through
 * the nested Builder and then read by adapter code through getters. Each Builder method stores one
 * value and returns the same Builder, so calls chain; build() hands the Builder to the private
 * constructor, which copies every builder field across. placementId and extendMapParams have no
 * builder method and stay null until their setters are called on the built object. Most fields
 * also have public setters, so a FeedAd stays mutable after construction and holds the same list,
 * view and bitmap references that were passed in.
 */
package com.bravadex.android.ad.data;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.export.AdnType;
import com.bravadex.android.ad.export.INativeAd;

import java.util.List;

/**
 * 信息流列表ListView适配器需要的类,界面数据类
 */
public class FeedAd implements INativeAd {
    private String adId;//广告ID
    private View imageAdView;//静态广告视图
    private View videoView;//视频类型展示视图
    /**
     * Copied unchanged from Builder.mode and 0 when mode() was never called; no range check is
     * made here or in the setter.
     */
    private int mode;
    /**
     * This "" default never survives construction: the constructor overwrites it with
     * Builder.title, which is null unless title() was called, so getTitle() can return null;
     * description, creativeAreaDesc and adUniqueId behave the same way.
     */
    private String title = "";//标题
    private String description = "";//广告描述
    private Bitmap adLogo;//广告标识
    private String adLogoUrl;//广告标识图片url
    private List<ImageInfo> imageInfos;//静态广告图片视图
    private String clkUrl;//广告的点击链接
    private String creativeAreaDesc = "";//信息流广告创意区域描述信息
    private String adUniqueId = "";//广告唯一的id
    /**
     * Stored exactly as given, 0 when the builder never set it; nothing in this class compares it
     * with the clock.
     */
    private long expiredTime;//广告的过期时间
    /**
     * Only a flag for display code; the adLogo bitmap and adLogoUrl are kept regardless of its
     * value.
     */
    private boolean isShowAdLogo;//广告标识需要显示
    private int adSourceKey;
    private boolean isInterceptMoveEvent;//是否拦截滑动事件
    private boolean isNeedCheckSupportAlpha;//是否检查透明像素
    private String slotId;
    //广告类型 action_type
    private int actionType;
    private String appLogoUrl;
    /**
     * Not part of the Builder; it stays null until setPlacementId() is called on the built ad.
     */
    private String placementId;
    private ViewGroup adContainer;
    /**
     * codePrice and pdCodePrice are independent values with separate builder methods; codePrice
     * has no setter, so it is fixed at build time, while pdCodePrice can still be changed
     * afterwards.
     */
    private float codePrice;
    private float pdCodePrice;
    private boolean hasAdContainerLogo;  //广告对象是否带有logo角标

    private String requestId;
    /**
     * Comes from the builder, where it starts as true, so an ad built without
     * setDownloadAppConfirmOpen(false) reports the confirmation as on; no setter exists after
     * build.
     */
    private boolean isDownloadAppConfirmOpen;
    private AdApkInfo adApkInfo;

    /**
     * Starts at 0 through the builder and can be changed later through setDownloadStatus(), so one
     * FeedAd instance can report different status values over its lifetime.
     */
    private int downloadStatus;

    /**
     * Like placementId, this is not filled by the Builder and is null until setExtendMapParams()
     * is called; toString() does not print it.
     */
    private ExtendMapParams extendMapParams;

    /**
     * Copies builder state without validation, so null strings, null views and zero numbers pass
     * through unchanged; some fields go through the public setters and the rest are assigned
     * directly, with the same result. Because only references are copied, building twice from one
     * Builder gives two ads sharing the same views, bitmap, list and AdApkInfo.
     */
    private FeedAd(Builder builder) {
        setAdId(builder.adId);
        setClkUrl(builder.clkUrl);
        setImageAdView(builder.imageAdView);
        setAdContainer(builder.adContainer);

        setTitle(builder.title);
        setDescription(builder.description);
        setAdLogo(builder.adLogo);
        setMode(builder.mode);
        setImageInfos(builder.imageInfos);
        setVideoView(builder.videoView);
        setCreativeAreaDesc(builder.creativeAreaDesc);
        setAdUniqueId(builder.adUniqueId);
        setExpiredTime(builder.expiredTime);
        setShowAdLogo(builder.isShowAdLogo);
        setAdSourceKey(builder.adSourceKey);

        setInterceptMoveEvent(builder.isInterceptMoveEvent);
        setSlotId(builder.slotId);
        setActionType(builder.actionType);
        setAdLogoUrl(builder.adLogoUrl);
        // The fields assigned directly from here on, apart from adApkInfo, downloadStatus and
        // pdCodePrice, have no setter, so the values copied here cannot change after construction.
        this.appLogoUrl = builder.appLogoUrl;
        this.isNeedCheckSupportAlpha = builder.isNeedCheckSupportAlpha;
        this.codePrice = builder.codePrice;
        this.hasAdContainerLogo = builder.hasAdContainerLogo;

        this.requestId = builder.requestId;
        this.isDownloadAppConfirmOpen = builder.isDownloadAppConfirmOpen;
        adApkInfo = builder.adApkInfo;
        this.downloadStatus = builder.downloadStatus;
        this.pdCodePrice = builder.pdCodePrice;
    }


    public float getPdCodePrice() {
        return pdCodePrice;
    }

    public void setPdCodePrice(float pdCodePrice) {
        this.pdCodePrice = pdCodePrice;
    }


    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isDownloadAppConfirmOpen() {
        return isDownloadAppConfirmOpen;
    }

    @Override
    public boolean isHasAdContainerLogo() {
        return hasAdContainerLogo;
    }

    public float getCodePrice() {
        return codePrice;
    }

    @Override
    public AdApkInfo getAdApkInfo() {
        return adApkInfo;
    }

    public void setAdApkInfo(AdApkInfo adApkInfo) {
        this.adApkInfo = adApkInfo;
    }

    public boolean isNeedCheckSupportAlpha() {
        return isNeedCheckSupportAlpha;
    }

    public void setInterceptMoveEvent(boolean interceptMoveEvent) {
        isInterceptMoveEvent = interceptMoveEvent;
    }

    public boolean isInterceptMoveEvent() {
        return isInterceptMoveEvent;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getImageInfos(); null is accepted.
     */
    public void setImageInfos(List<ImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
    }

    public View getVideoView() {
        return videoView;
    }

    public void setVideoView(View videoView) {
        this.videoView = videoView;
    }

    public String getCreativeAreaDesc() {
        return creativeAreaDesc;
    }

    public void setCreativeAreaDesc(String creativeAreaDesc) {
        this.creativeAreaDesc = creativeAreaDesc;
    }

    public String getAdUniqueId() {
        return adUniqueId;
    }

    public void setAdUniqueId(String adUniqueId) {
        this.adUniqueId = adUniqueId;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    /**
     * Overwrites the expiry with no check, so a value earlier than the current time is stored as
     * given.
     */
    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public boolean isShowAdLogo() {
        return isShowAdLogo;
    }

    public void setShowAdLogo(boolean showAdLogo) {
        isShowAdLogo = showAdLogo;
    }

    public int getAdSourceKey() {
        return adSourceKey;
    }

    public void setAdSourceKey(int adSourceKey) {
        this.adSourceKey = adSourceKey;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public View getImageAdView() {
        return imageAdView;
    }

    public void setImageAdView(View imageAdView) {
        this.imageAdView = imageAdView;
    }

    public String getClkUrl() {
        return clkUrl;
    }

    public void setClkUrl(String clkUrl) {
        this.clkUrl = clkUrl;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public String getPlacementId() {
        return this.placementId;
    }

    public ExtendMapParams getExtendMapParams() {
        return extendMapParams;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getAdLogoUrl() {
        return adLogoUrl;
    }

    public void setAdLogoUrl(String adLogoUrl) {
        this.adLogoUrl = adLogoUrl;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setExtendMapParams(ExtendMapParams extendMapParams) {
        this.extendMapParams = extendMapParams;
    }

    /**
     * Returns AdnType.none for every FeedAd, independent of adSourceKey or any other builder
     * input.
     */
    @Override
    public AdnType getAdnType() {
        return AdnType.none;
    }

    /**
     * Concatenates every field except extendMapParams; views, the bitmap, the container, the list
     * and AdApkInfo are rendered by their own toString(), and null values print as "null".
     */
    @Override
    public String toString() {
        return "FeedAd{" +
                "adId='" + adId + '\'' +
                ", imageAdView=" + imageAdView +
                ", videoView=" + videoView +
                ", mode=" + mode +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", adLogo=" + adLogo +
                ", adLogoUrl='" + adLogoUrl + '\'' +
                ", imageInfos=" + imageInfos +
                ", clkUrl='" + clkUrl + '\'' +
                ", creativeAreaDesc='" + creativeAreaDesc + '\'' +
                ", adUniqueId='" + adUniqueId + '\'' +
                ", expiredTime=" + expiredTime +
                ", isShowAdLogo=" + isShowAdLogo +
                ", isInterceptMoveEvent=" + isInterceptMoveEvent +
                ", adSourceKey=" + adSourceKey +
                ", isNeedCheckSupportAlpha=" + isNeedCheckSupportAlpha +
                ", slotId='" + slotId + '\'' +
                ", actionType=" + actionType +
                ", appLogoUrl='" + appLogoUrl + '\'' +
                ", placementId='" + placementId + '\'' +
                ", adContainer=" + adContainer +
                ", codePrice=" + codePrice +
                ", pdCodePrice=" + pdCodePrice +
                ", hasAdContainerLogo=" + hasAdContainerLogo +
                ", requestId='" + requestId + '\'' +
                ", isDownloadAppConfirmOpen=" + isDownloadAppConfirmOpen +
                ", adApkInfo=" + adApkInfo +
                ", downloadStatus=" + downloadStatus +
                '}';
    }

    /**
     * Collects values through chained calls; each method overwrites the previous value for its
     * field, so the last call wins. Unset fields keep Java defaults (null, 0, false) except
     * isDownloadAppConfirmOpen, which starts as true. build() does not reset this state, so one
     * Builder can produce several ads.
     */
    public static final class Builder {
        private String adId;
        private View imageAdView;
        private String title;
        private String description;
        private Bitmap adLogo;
        private int mode;
        private ViewGroup adContainer;
        private View videoView;
        private List<ImageInfo> imageInfos;
        private String clkUrl;
        private String creativeAreaDesc;
        private String adUniqueId;
        private long expiredTime;
        private boolean isShowAdLogo;
        private int adSourceKey;
        private String slotId;
        private int actionType;
        private String adLogoUrl;
        private String appLogoUrl;
        private boolean isNeedCheckSupportAlpha;
        private boolean isInterceptMoveEvent;
        private float codePrice;
        private boolean hasAdContainerLogo;
        private String requestId;
        //是否开启下载APP询问
        private boolean isDownloadAppConfirmOpen = true;

        private AdApkInfo adApkInfo;
        /**
         * Explicit 0 matches the int default; a built ad reports status 0 unless
         * setDownloadStatus() is called on either the builder or the ad.
         */
        private int downloadStatus = 0;

        private float pdCodePrice;


        /**
         * Writes only pdCodePrice even though the parameter is named codePrice; codePrice() sets
         * the separate codePrice field.
         */
        public Builder pdCodePrice(float codePrice) {
            this.pdCodePrice = codePrice;
            return this;
        }

        public Builder setDownloadStatus(int status) {
            this.downloadStatus = status;
            return this;
        }

        public Builder setAdApkInfo(AdApkInfo adApkInfo) {
            this.adApkInfo = adApkInfo;
            return this;
        }

        public Builder setDownloadAppConfirmOpen(boolean isDownloadAppConfirmOpen) {
            this.isDownloadAppConfirmOpen = isDownloadAppConfirmOpen;
            return this;
        }

        public Builder requestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * Sets the value later returned by isHasAdContainerLogo(), which defaults to false when
         * this is not called.
         */
        public Builder adContainerLogo(boolean hasAdContainerLogo) {
            this.hasAdContainerLogo = hasAdContainerLogo;
            return this;
        }

        public Builder codePrice(float codePrice) {
            this.codePrice = codePrice;
            return this;
        }

        public Builder needCheckSupportAlpha(boolean needCheckSupportAlpha) {
            this.isNeedCheckSupportAlpha = needCheckSupportAlpha;
            return this;
        }

        public Builder interceptMoveEvent(boolean intercept) {
            this.isInterceptMoveEvent = intercept;
            return this;
        }

        public Builder adContainer(ViewGroup adContainer) {
            this.adContainer = adContainer;
            return this;
        }

        public Builder title(String val) {
            title = val;
            return this;
        }

        public Builder adId(String val) {
            adId = val;
            return this;
        }

        /**
         * The builder method is named clickUrl but fills the clkUrl field read through
         * getClkUrl().
         */
        public Builder clickUrl(String val) {
            clkUrl = val;
            return this;
        }

        public Builder description(String val) {
            description = val;
            return this;
        }

        public Builder adLogo(Bitmap val) {
            adLogo = val;
            return this;
        }

        public Builder adLogoUrl(String val) {
            adLogoUrl = val;
            return this;
        }

        public Builder mode(int val) {
            mode = val;
            return this;
        }

        public Builder imageInfos(List<ImageInfo> val) {
            imageInfos = val;
            return this;
        }

        public Builder videoView(View val) {
            videoView = val;
            return this;
        }

        public Builder imageAdView(View val) {
            imageAdView = val;
            return this;
        }

        public Builder creativeAreaDesc(String val) {
            creativeAreaDesc = val;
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

        /**
         * Unlike the other boolean builder methods this one keeps the "is" prefix; it fills the
         * value read through isShowAdLogo().
         */
        public Builder isShowAdLogo(boolean val) {
            isShowAdLogo = val;
            return this;
        }

        public Builder adSourceKey(int val) {
            adSourceKey = val;
            return this;
        }

        public Builder slotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder actionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder appLogoUrl(String appLogoUrl) {
            this.appLogoUrl = appLogoUrl;
            return this;
        }

        /**
         * Each call creates a new FeedAd from the current builder state; placementId and
         * extendMapParams must be set on the result afterwards.
         */
        public FeedAd build() {
            return new FeedAd(this);
        }
    }
}
