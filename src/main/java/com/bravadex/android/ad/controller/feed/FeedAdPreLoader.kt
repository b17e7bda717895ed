/*
 * Preloads feed ads for the real-time-bidding preloader base class. loadAd requests a feed ad from
 * the given controller using the inherited uniqueId. It passes the error or result to the base
 * class's dealOnError or dealOnResult, along with the aggregation parameter, which may be null.
 */
package com.bravadex.android.ad.controller.feed

import android.content.Context
import com.bravadex.android.ad.controller.IAdController
import com.bravadex.android.ad.controller.rtb.RtbAdPreLoader
import com.bravadex.android.ad.data.AdAggregationParam
import com.bravadex.android.ad.data.SlotInfo
import com.bravadex.android.ad.export.INativeAd
import com.bravadex.android.ad.listener.SimpleAdFeedListener

open class FeedAdPreLoader(private var mContext: Context) : RtbAdPreLoader(mContext) {

    override fun loadAd(adController: IAdController, slotInfo: SlotInfo, adAggregationParam: AdAggregationParam?) {
        adController.loadFeedAd(mContext, slotInfo, object : SimpleAdFeedListener() {
            override fun onError(code: Int, message: String) {
                dealOnError(code, message, adAggregationParam)
            }

            override fun onResult(feedAdItem: INativeAd?) {
                dealOnResult(adController, slotInfo, feedAdItem, adAggregationParam)
            }
        }, uniqueId)
    }

    /**
     * The base class gets this feed prefix, while the banner preloader returns "banner_preload_"
     * instead.
     */
    override fun getRtbPrefix(): String = "feed_preload_"
}
