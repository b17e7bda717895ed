package com.norveza.ad.business;

import com.norveza.ad.business.bean.AdActivityInfo;
import com.norveza.ad.business.bean.PrizeDrawResult;

/**
 * 激励视频广告的事件回调，调用方只覆写关心的事件
 */
public abstract class AdEventListener {

    public void onAdLoad() {
    }

    public void onError(int errorCode, String errorMsg) {
    }

    public void onAdShow() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onVideoComplete() {
    }

    public void onSkippedVideo() {
    }

    /**
     * 客户端直接发奖
     */
    public void onCustomReward(AdActivityInfo adActivityInfo) {
    }

    /**
     * 广告平台的奖励校验结果
     */
    public void onRewardVerify(boolean rewardVerify, float rewardAmount, String rewardName) {
    }

    /**
     * 向服务端领奖的结果，失败时 prizeDrawResult 可能为 null
     */
    public void onRewardByClient(boolean success, PrizeDrawResult prizeDrawResult) {
    }
}
