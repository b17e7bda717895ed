package com.bravadex.android.ad.listener;

import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.export.INativeAd;

/**
 * 信息流 聚合广告事件回调
 *
 *
 */

public interface AggregateAdFeedListener extends AggregateAdListener<INativeAd> {

    /**
     * 开始上报展示
     *
     * @param aggregationParam
     * @param iNativeAd
     */
    void notifyStartShowAd(AdAggregationParam aggregationParam, INativeAd iNativeAd);

    /**
     * 获取到广告数据结果回调
     * @param aggregationParam
     * @param iNativeAd
     */
    void onResult(AdAggregationParam aggregationParam, INativeAd iNativeAd);


    /**
     * 广告数据有效，但未曝光时，本次广告曝光过程终止。
     */
    void onAdExposureFailed(int code, String msg);
}
