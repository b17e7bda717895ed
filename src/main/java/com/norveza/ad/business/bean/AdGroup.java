/*
 * Describes one ad group: a private constructor forces creation through four static factories,
 * each fixing adType to a code (1 splash, 2 exposure, 3 bidding, 4 reward) and filling only the
 * fields that kind reads. AdSlotFactory switches on adType to pick a slot builder, so the code set
 * here decides how every entry of adList is turned into a slot.
 */
package com.norveza.ad.business.bean;

import java.util.List;

public class AdGroup {
    private int adType; //广告类型：1.开屏广告  2.曝光量广告 3.竞价广告 4.激励广告
    private List<PriorityConfig> adList;
    private AdActivityInfo rewardInfo;
    private boolean useCustomRenderSplashAd = false; //开屏是否走自渲染

    /**
     * Private so that adType always comes from one of the factories and no group is created with
     * the default code 0.
     */
    private AdGroup() {
    }

    /**
     * 开屏广告组构建
     * @param useCustomRenderSplashAd 是否自渲染
     * @param adList 广告配置列表
     */
    public static AdGroup createSplash(boolean useCustomRenderSplashAd,List<PriorityConfig> adList){
        AdGroup adGroup = new AdGroup();
        adGroup.adType = 1;
        adGroup.useCustomRenderSplashAd = useCustomRenderSplashAd;
        adGroup.adList = adList;
        return adGroup;
    }


    /**
     * 曝光量广告组构建
     *
     * @param adList 广告配置列表
     */
    public static AdGroup createExposure(List<PriorityConfig> adList) {
        AdGroup adGroup = new AdGroup();
        adGroup.adType = 2;
        adGroup.adList = adList;
        return adGroup;
    }

    /**
     * 竞价广告组构建
     *
     * @param adList 广告配置列表
     */
    public static AdGroup createBidding(List<PriorityConfig> adList) {
        AdGroup adGroup = new AdGroup();
        adGroup.adType = 3;
        adGroup.adList = adList;
        return adGroup;
    }

    /**
     * 激励视频广告组构建
     *
     * @param adList 广告配置列表
     */
    public static AdGroup createReward(List<PriorityConfig> adList, AdActivityInfo rewardInfo) {
        AdGroup adGroup = new AdGroup();
        adGroup.adType = 4;
        adGroup.adList = adList;
        // Only this factory sets rewardInfo, so groups from the other factories return null from
        // getRewardInfo.
        adGroup.rewardInfo = rewardInfo;
        return adGroup;
    }

    public AdActivityInfo getRewardInfo() {
        return rewardInfo;
    }

    public int getAdType() {
        return adType;
    }

    public List<PriorityConfig> getAdList() {
        return adList;
    }

    public boolean isUseCustomRenderSplashAd() {
        return useCustomRenderSplashAd;
    }
}
