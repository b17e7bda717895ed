package com.bravadex.android.ad.listener;

import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.export.INativeAd;

/**
 * Banner 聚合广告事件监听
 */

public interface AggregateAdBannerListener extends AggregateAdListener<INativeAd> {

    /**
     * 广告渲染完成
     * @param iNativeAd 广告对象
     * @param param 广告聚合层参数
     */
    void onAdLoad(INativeAd iNativeAd, AdAggregationParam param);
}
