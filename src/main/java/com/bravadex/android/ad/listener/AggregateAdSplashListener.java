package com.bravadex.android.ad.listener;

import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.IInteractionInfo;
import com.bravadex.android.ad.data.SplashAd;

/**
 * 开屏聚合广告事件监听
 */

public interface AggregateAdSplashListener extends AggregateAdListener<SplashAd> {

    /**
     * 广告加载完成
     * @param aggregationParam
     * @param ad
     */
    void onAdLoad(AdAggregationParam aggregationParam, SplashAd ad);

    /**
     * 广告跳过
     * @param aggregationParam
     * @param splashAd
     */
    void onAdSkipped(AdAggregationParam aggregationParam, SplashAd splashAd);

    /**
     * 倒计时结束
     * @param aggregationParam
     * @param splashAd
     */
    void onAdTimeOver(AdAggregationParam aggregationParam, SplashAd splashAd);

    /**
     * 当前是否已经达到广告加载超时时间
     * @param aggregationParam
     * @param isTimeout
     */
    void onTimeout(AdAggregationParam aggregationParam, boolean isTimeout);

    /**
     * 开始展现广告
     * @param aggregationParam
     * @param splashAd
     */
    void onStartShowAd(AdAggregationParam aggregationParam, SplashAd splashAd);

    /**
     * 广告跳转到市场/应用，即交互事件的开始
     */
    void onAdInteractionStart(AdAggregationParam aggregationParam, IInteractionInfo interactionInfo);

    /**
     * 广告交互点击
     */
    void onAdInteractionClick(AdAggregationParam aggregationParam, IInteractionInfo interactionInfo);

    /**
     * 处理广告深链URL
     *
     * @param aggregationParam
     * @param url
     */
    void jumpUrl(AdAggregationParam aggregationParam, String url);

}
