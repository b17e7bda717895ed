package com.bravadex.android.ad.listener;

import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.export.IRewardVideoAd;

/**
 * 激励视频 聚合广告事件监听
 */

public interface AggregateAdRewardListener extends AggregateAdListener<IRewardVideoAd> {

    /**
     * 广告加载完成
     * @param adAggregationParam
     * @param ad
     */
    void onAdLoad(AdAggregationParam adAggregationParam, IRewardVideoAd ad);

    /**
     * 广告播放完成
     */
    void onVideoComplete(AdAggregationParam adAggregationParam);

    /**
     * 激励验证
     * @param adAggregationParam
     * @param verify
     * @param amount
     * @param transId
     */
    void onRewardVerify(AdAggregationParam adAggregationParam, boolean verify, float amount, String transId);

    /**
     * 跳过视频播放
     * @param adAggregationParam
     */
    void onSkippedVideo(AdAggregationParam adAggregationParam);

    /**
     * 客户端激励验证回调
     * @param adAggregationParam
     * @param verify
     */
    void onRewardByClient(AdAggregationParam adAggregationParam, boolean verify);
}
