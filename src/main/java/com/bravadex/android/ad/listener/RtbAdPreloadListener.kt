/*
 * Declares the extra callbacks an aggregate feed listener gets for a preloaded ad: one when it is
 * consumed, one when it expires, and one when it fails with a code and message.
 */
package com.bravadex.android.ad.listener

import com.bravadex.android.ad.data.AdAggregationParam
import com.bravadex.android.ad.export.INativeAd

interface RtbAdPreloadListener : AggregateAdFeedListener {
    /**
     * 已消费回调
     */
    fun onConsumed(adAggregationParam: AdAggregationParam?, feedAdItem: INativeAd?)

    /**
     * 过期回调
     */
    fun onExpired(adAggregationParam: AdAggregationParam?, feedAdItem: INativeAd?)

    /**
     * 错误回调
     */
    fun onError(adAggregationParam: AdAggregationParam?, code: Int, message: String?)
}
