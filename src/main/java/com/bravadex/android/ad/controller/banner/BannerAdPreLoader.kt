/*
 * Preloads banner ads for the real-time-bidding preloader base class. loadAd asks the given
 * controller for a banner and tags the request with the inherited uniqueId. It then routes the
 * error callback to the base class's dealOnError and the result callback to dealOnResult.
 */
package com.bravadex.android.ad.controller.banner

import android.content.Context
import com.bravadex.android.ad.controller.IAdController
import com.bravadex.android.ad.controller.rtb.RtbAdPreLoader
import com.bravadex.android.ad.data.AdAggregationParam
import com.bravadex.android.ad.data.SlotInfo
import com.bravadex.android.ad.export.INativeAd
import com.bravadex.android.ad.listener.SimpleAdFeedListener

open class BannerAdPreLoader(private var mContext: Context) :
    RtbAdPreLoader(mContext) {

    override fun loadAd(adController: IAdController, slotInfo: SlotInfo, adAggregationParam: AdAggregationParam?) {
        adController.loadBannerAd(mContext, slotInfo, object : SimpleAdFeedListener() {
            override fun onError(code: Int, message: String) {
                dealOnError(code, message, adAggregationParam)
            }

            override fun onResult(feedAdItem: INativeAd?) {
                dealOnResult(adController, slotInfo, feedAdItem, adAggregationParam)
            }
        }, uniqueId)
    }

    /**
     * The base class gets this banner prefix, while the feed preloader returns "feed_preload_"
     * instead.
     */
    override fun getRtbPrefix(): String = "banner_preload_"
}
