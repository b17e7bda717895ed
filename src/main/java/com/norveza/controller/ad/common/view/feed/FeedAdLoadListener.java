/*
 * Callback that delivers the loaded feed ads as a list and inherits its error callback from
 * RewardVideoErrorListener.
 */
package com.norveza.controller.ad.common.view.feed;

import com.norveza.controller.ad.common.view.rewardvideo.RewardVideoErrorListener;

import java.util.List;

/**
 * 信息流广告加载监听器
 */
public interface FeedAdLoadListener extends RewardVideoErrorListener {

    void onFeedAdLoad(List<FeedAd2> list);

}
