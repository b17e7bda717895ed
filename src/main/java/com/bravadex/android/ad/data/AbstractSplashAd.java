/*
 * Forms the base for splash ads from any source. It holds the identity, price, expiry, tracking
 * and extra-parameter data common to each splash item, and answers the rest of SplashAd with fixed
 * defaults that subclasses override as needed. The constructor fixes the source key, the slot id
 * and a freshly generated request id for the life of the object, and sets a default expiry. The
 * other fields are filled afterwards through setters that return this, so they can be chained
 * straight after construction.
 */
package com.bravadex.android.ad.data;

import android.graphics.Point;
import android.view.ViewGroup;

import com.bravadex.android.ad.export.AdnType;
import com.bravadex.android.ad.monitor.MonitorInfo;
import com.bravadex.android.ad.utils.ThirdAdSdkUtils;

import java.util.List;

/**
 * 开屏广告抽象类
 */
public abstract class AbstractSplashAd implements SplashAd {

    /**
     * Returned by both getAdSourceType and getAdSourceKey, so the two always agree.
     */
    private final int adSourceKey;
    private MonitorInfo mAdAsset;
    private String placementId;
    private final String slotId;
    /**
     * Left null here for subclasses to fill. Because getBannerViewIgnoreClsName is final, it
     * always returns whatever list they assign.
     */
    protected List<String> mBannerIgnoreClsName;

    public AbstractSplashAd(int adSourceKey, String slotId) {
        this.adSourceKey = adSourceKey;
        this.slotId = slotId;
        // The default expiry is 45 minutes after construction, 2,700,000 ms. setExpiredTime
        // replaces it and must be given the same absolute millisecond timestamp form, not a
        // duration.
        this.expiredTime = System.currentTimeMillis() + 45 * 60 * 1000;
        this.requestId = ThirdAdSdkUtils.generateThirdAdRequestId();
    }

    /**
     * Stored as a float but only ever set from an int. The cast back in getCPMPrice therefore
     * returns exactly the value passed to setCodePrice.
     */
    private float codePrice;

    private long expiredTime;

    private final String requestId;

    public AbstractSplashAd setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
        return this;
    }

    private AdApkInfo adApkInfo;

    public AbstractSplashAd setAdApkInfo(final AdApkInfo adApkInfo) {
        this.adApkInfo = adApkInfo;
        return this;
    }

    @Override
    public AdApkInfo getAdApkInfo() {
        return adApkInfo;
    }

    @Deprecated
    @Override
    public int getCPMPrice() {
        return (int) codePrice;
    }

    public AbstractSplashAd setCodePrice(int codePrice) {
        this.codePrice = (float) codePrice;
        return this;
    }

    @Override
    public float getCodePrice() {
        return codePrice;
    }

    public AbstractSplashAd setPlacementId(final String placementId) {
        this.placementId = placementId;
        return this;
    }

    private ExtendMapParams extendMapParams;

    public AbstractSplashAd setExtendMapParams(final ExtendMapParams extendMapParams) {
        this.extendMapParams = extendMapParams;
        return this;
    }

    @Override
    public ExtendMapParams getExtendMapParams() {
        return extendMapParams;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public int getAdSourceType() {
        return adSourceKey;
    }

    @Override
    public AdnType getAdnType() {
        // Every splash built on this class reports AdnType.none unless a subclass overrides this
        // method.
        return AdnType.none;
    }

    @Override
    public MonitorInfo getAdAsset() {
        return mAdAsset;
    }

    public void setAdAsset(MonitorInfo adAsset) {
        mAdAsset = adAsset;
    }


    @Override
    public final List<String> getBannerViewIgnoreClsName() {
        return mBannerIgnoreClsName;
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
    public long getExpiredTime() {
        return expiredTime;
    }

    @Override
    public String getCPMPriceTag() {
        return null;
    }

    @Override
    public boolean supportLive() {
        return false;
    }


    @Override
    public boolean isVideoAdPlayed() {
        return false;
    }

    @Override
    public boolean isCustomRender() {
        return false;
    }

    @Override
    public Object getClickObject() {
        return null;
    }

    @Override
    public void showSplashAdView(ViewGroup viewGroup) {

    }

    @Override
    public long getCountDownTimerMillSecond() {
        // A fixed 5000 ms, that is five seconds, unless a subclass overrides it.
        return 5000;
    }

    @Override
    public Point getBkImageSize() {
        return null;
    }

    @Override
    public String getAdStyle() {
        return null;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public Runnable getClickCallback() {
        return null;
    }

    @Override
    public String getAdPreloadType() {
        // Returns an empty string, not null, unlike the other string defaults in this class.
        return "";
    }

    @Override
    public boolean isBottomLogoWhereonAdImage() {
        return false;
    }

    @Override
    public int getBottomLogoHeight() {
        return 0;
    }


    @Override
    public boolean enableSplashAdViewDetect() {
        return false;
    }

    @Override
    public String getAdUniqueId() {
        return null;
    }

    @Override
    public long getAdStartTimeStampMs() {
        return 0;
    }

    @Override
    public long getAdEndTimeStampMs() {
        return 0;
    }

    @Override
    public String getAdSid() {
        return null;
    }
}
