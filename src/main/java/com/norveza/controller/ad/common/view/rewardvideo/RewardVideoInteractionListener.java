/*
 * Playback events from the reward video; because it extends RewardVideoErrorListener, implementers
 * also receive onError with a code and message.
 */
package com.norveza.controller.ad.common.view.rewardvideo;

import com.norveza.controller.ad.common.model.AdInfo2;

public interface RewardVideoInteractionListener extends RewardVideoErrorListener {
    /**
     * 广告展示
     */
    void onAdShow(AdInfo2 adInfo);

    /**
     * 广告被点击
     */
    void onAdClick(AdInfo2 adInfo);

    /**
     * 视频播放完成回调
     */
    void onVideoComplete();

    /**
     * 广告关闭
     */
    void onAdClose();


    /**
     * 视频发放奖励
     */
    void onReward();

}
