/*
 * Receives the loaded reward video ads as a list, or onError when loading fails.
 */
package com.norveza.controller.ad.common.view.rewardvideo;

import java.util.List;

public interface RewardVideoLoadListener extends RewardVideoErrorListener {
    /**
     * 广告加载完毕，广告内容，返回到该方法中
     *
     * @param adList 广告列表
     */
    void onRewardVideoAdLoad(List<RewardVideoAd2> adList);
}
