/*
 * Holds the per-request state for one ad taking part in an aggregated request. That state covers
 * the source and slot it came from, the controller that serves it and the native ad once it is
 * set. It also covers bookkeeping: an index, a request id shared across the group, a bidding
 * count, and backup and preload flags. It is a plain mutable holder whose accessors do no checks,
 * so any field not yet set reads as null, 0 or false.
 */
package com.bravadex.android.ad.data;

import com.bravadex.android.ad.controller.IAdController;
import com.bravadex.android.ad.export.INativeAd;

/**
 * 聚合广告参数
 */
public class AdAggregationParam {

    private int adIndex = 0;

    /**
     * 聚合的时候广告请求的唯一标志， 同一组聚合的广告，requestId相同
     */
    private String requestId;

    /**
     * tkid用来区分服务端不同ocpm分组
     */
    private String tkId;


    /**
     * 是否为兜底广告
     */
    private boolean isBackup;


    /**
     * 已经竞价的次数
     */
    private int mAlreadyBiddingTimes;


    // 广告源key
    private int adSourceKey;
    // 广告源的信息
    private SlotInfo slotInfo;
    /**
     * Stays null until setFeedAd is called. It is typed as INativeAd, so any native ad can be
     * attached, not only a FeedAd.
     */
    private INativeAd feedAd;

    private IAdController adController;

    public void setAdIndex(int index) {
        adIndex = index;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setTkId(String tkId) {
        this.tkId = tkId;
    }

    public String getTkId() {
        return tkId;
    }

    public void setBackup(boolean backup) {
        isBackup = backup;
    }

    public boolean isBackup() {
        return isBackup;
    }

    public void setAlreadyBiddingTimes(int mAlreadyBiddingTimes) {
        this.mAlreadyBiddingTimes = mAlreadyBiddingTimes;
    }

    public int getAlreadyBiddingTimes() {
        return mAlreadyBiddingTimes;
    }

    public void setAdSourceKey(int adSourceKey) {
        this.adSourceKey = adSourceKey;
    }

    public int getAdSourceKey() {
        return adSourceKey;
    }

    public SlotInfo getSlotInfo() {
        return slotInfo;
    }

    public void setSlotInfo(SlotInfo slotInfo) {
        this.slotInfo = slotInfo;
    }

    public INativeAd getFeedAd() {
        return feedAd;
    }

    public void setFeedAd(INativeAd feedAd) {
        this.feedAd = feedAd;
    }

    @Override
    public String toString() {
        // Only the source key and slot are printed, so two params that differ only in request id,
        // index or flags print the same.
        return "AdAggregationParam{" +
                "adSourceKey=" + adSourceKey +
                ", slotInfo=" + slotInfo +
                '}';
    }

    /**
     * 第三方广告位
     */
    public String getThirdCodeId() {
        // A missing slot gives an empty string rather than null, so logging or comparing the
        // result needs no null check for that case.
        if (null == slotInfo) {
            return "";
        }
        return slotInfo.getSlotId();
    }

    public IAdController getAdController() {
        return adController;
    }

    public void setAdController(IAdController mAdController) {
        this.adController = mAdController;
    }

      /**
     * 是否为预加载拉取广告
     */
    private boolean isPreload;

    public boolean isPreload() {
        return isPreload;
    }

    public void setPreload(boolean preload) {
        isPreload = preload;
    }

}
