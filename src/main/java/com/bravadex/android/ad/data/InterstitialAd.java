/*
 * Carries the data for one interstitial ad behind the INativeAd interface, built through the
 * nested Builder whose build() hands itself to the private constructor. The constructor copies id,
 * title, logo bitmap and URL, images, unique id, expiry, logo flag, source key, slot id, the
 * download-confirm flag and APK info. placementId and extendMapParams are filled afterwards
 * through setters. Interface getters with no backing field return fixed null, 0 or false values,
 * so code shared with FeedAd sees empty values for feed-only data such as description, click URL,
 * views or prices.
 */
package com.bravadex.android.ad.data;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.export.AdnType;
import com.bravadex.android.ad.export.INativeAd;

import java.util.List;

/**
 * 封装插屏广告的字段内容
 */
public class InterstitialAd implements INativeAd {
    private String adId;//广告ID
    /**
     * The "" initializer is replaced in the constructor by Builder.title, which is null unless
     * title() was called; adUniqueId is overwritten the same way.
     */
    private String title = "";//标题
    private Bitmap adLogo;//广告标识
    private String adLogoUrl;//广告标识图片url
    private List<ImageInfo> imageInfos;//静态广告图片视图
    private String adUniqueId = "";//广告唯一的id
    private long expiredTime;//广告的过期时间
    private boolean isShowAdLogo;//广告标识需要显示
    private int adSourceKey;
    private String slotId;
    private String placementId;
    private ExtendMapParams extendMapParams;
    /**
     * This initializer is overwritten by the builder's value, which also starts as true, so the
     * flag is true unless setDownloadAppConfirmOpen(false) was called on the builder.
     */
    private boolean isDownloadAppConfirmOpen = true;
    private AdApkInfo adApkInfo;

    /**
     * Copies builder state without validation, so nulls and zeros pass through as given;
     * references such as the image list and bitmap are shared with the builder, not duplicated.
     */
    private InterstitialAd(Builder builder) {
        setAdId(builder.adId);
        setTitle(builder.title);
        setAdLogo(builder.adLogo);
        setAdLogoUrl(builder.adLogoUrl);
        setImageInfos(builder.imageInfos);
        setAdUniqueId(builder.adUniqueId);
        setExpiredTime(builder.expiredTime);
        setShowAdLogo(builder.isShowAdLogo);
        setAdSourceKey(builder.adSourceKey);
        setSlotId(builder.slotId);
        this.isDownloadAppConfirmOpen = builder.isDownloadAppConfirmOpen;
        adApkInfo = builder.adApkInfo;
    }

    public String getAdLogoUrl() {
        return adLogoUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public void setAdLogoUrl(String adLogoUrl) {
        this.adLogoUrl = adLogoUrl;
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    public void setImageInfos(List<ImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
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

    public String getSlotId() {
        return slotId;
    }

    /**
     * Unlike most overrides below, this one reads the stored field, so it follows what the builder
     * set.
     */
    @Override
    public boolean isDownloadAppConfirmOpen() {
        return this.isDownloadAppConfirmOpen;
    }

    /**
     * Fixed 0; this class stores no price value and the Builder offers no way to supply one.
     */
    @Override
    public float getCodePrice() {
        return 0;
    }

    @Override
    public AdApkInfo getAdApkInfo() {
        return null;
    }

    /**
     * Fixed 0, which equals FeedAd's builder default, so callers cannot distinguish an unset
     * status between the two types.
     */
    @Override
    public int getDownloadStatus() {
        return 0;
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

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setExtendMapParams(ExtendMapParams extendMapParams) {
        this.extendMapParams = extendMapParams;
    }

    /**
     * Returns AdnType.none for every instance, independent of adSourceKey.
     */
    @Override
    public AdnType getAdnType() {
        return AdnType.none;
    }

    /**
     * No container is ever held, so callers must handle null here when treating an InterstitialAd
     * as an INativeAd.
     */
    @Override
    public ViewGroup getAdContainer() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Fixed 0 since no mode is stored; code that switches on getMode() sees every interstitial as
     * mode 0.
     */
    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public View getVideoView() {
        return null;
    }

    @Override
    public View getImageAdView() {
        return null;
    }

    @Override
    public String getClkUrl() {
        return null;
    }

    @Override
    public String getCreativeAreaDesc() {
        return null;
    }

    @Override
    public boolean isInterceptMoveEvent() {
        return false;
    }

    @Override
    public int getActionType() {
        return 0;
    }

    @Override
    public String getAppLogoUrl() {
        return null;
    }

    @Override
    public boolean isNeedCheckSupportAlpha() {
        return false;
    }

    @Override
    public String getRequestId() {
        return null;
    }

    @Override
    public boolean isHasAdContainerLogo() {
        return false;
    }

    /**
     * Prints only title, logo, images, unique id, expiry, logo flag, source key and slot id; adId,
     * adLogoUrl, placementId and the download fields are not included.
     */
    @Override
    public String toString() {
        return "FeedAdItem{" +
                ", title='" + title + '\'' +
                ", adLogo=" + adLogo +
                ", imageInfos=" + imageInfos +
                ", adUniqueId='" + adUniqueId + '\'' +
                ", expiredTime=" + expiredTime +
                ", isShowAdLogo=" + isShowAdLogo +
                ", adSourceKey=" + adSourceKey +
                ", slotId" + slotId +
                '}';
    }

    /**
     * Collects values through chained calls that each overwrite one field and return this; unset
     * fields keep null, 0 or false, except isDownloadAppConfirmOpen, which starts as true. There
     * are no methods for description, click URL, views, prices or download status.
     */
    public static final class Builder {
        private String adId;
        private String title;
        private Bitmap adLogo;
        private String adLogoUrl;
        private List<ImageInfo> imageInfos;
        private String adUniqueId;
        private long expiredTime;
        private boolean isShowAdLogo;
        private int adSourceKey;
        private String slotId;

        private boolean isDownloadAppConfirmOpen = true;
        private AdApkInfo adApkInfo;

        public Builder setAdApkInfo(AdApkInfo adApkInfo) {
            this.adApkInfo = adApkInfo;
            return this;
        }

        public Builder setDownloadAppConfirmOpen(boolean isDownloadAppConfirmOpen) {
            this.isDownloadAppConfirmOpen = isDownloadAppConfirmOpen;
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

        public Builder adLogo(Bitmap val) {
            adLogo = val;
            return this;
        }

        public Builder adLogoUrl(String val) {
            adLogoUrl = val;
            return this;
        }

        public Builder imageInfos(List<ImageInfo> val) {
            imageInfos = val;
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

        /**
         * Creates a fresh InterstitialAd from the current state each time; the Builder is not
         * reset, and placementId and extendMapParams are set on the result afterwards.
         */
        public InterstitialAd build() {
            return new InterstitialAd(this);
        }
    }
}
