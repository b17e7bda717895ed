/*
 * Adds a listener to the feed preloader that records its preload lifecycle as tracking events on
 * the reading page. bookInfo, bookOperationInfo and bookAppendExtInfo are plain mutable fields
 * that callbacks read each time they fire. Request, result, expiry and three-argument error
 * callbacks build events through the private builders. The other callbacks do nothing. Each
 * builder takes the book id from ReaderUtils.getBookKey, uses the slot id as ad_code, and marks
 * is_cached as "1".
 */
package com.norveza.y4.operation.ad

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import com.bravadex.android.ad.controller.feed.FeedAdPreLoader
import com.bravadex.android.ad.data.AdAggregationParam
import com.bravadex.android.ad.data.AdApkInfo
import com.bravadex.android.ad.data.SlotInfo
import com.bravadex.android.ad.export.INativeAd
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController
import com.bravadex.android.ad.listener.RtbAdPreloadListener
import com.bravadex.android.utils.NetworkUtils
import com.norveza.analytics.TrackerIds
import com.norveza.analytics.TrackerManager
import com.norveza.android.reader.bean.BookAppendExtInfo
import com.norveza.android.reader.book.BookInfo2
import com.norveza.support.global.app.AppContextHolder
import com.norveza.y4.common.file.ReaderUtils
import com.norveza.y4.operation.BookOperationInfo

class ReadFeedAdPreLoader(mContext: Context) : FeedAdPreLoader(mContext) {

    /**
     * Passed to ReaderUtils.getBookKey when building every event's book id.
     */
    var bookInfo: BookInfo2? = null
    /**
     * Supplies place_id from resourceId and, except in error events, ext_data from extraData. Its
     * operationId is not used here.
     */
    var bookOperationInfo: BookOperationInfo? = null
    /**
     * Its id becomes delivery_id in every event, so a null bookAppendExtInfo sends a null delivery
     * id.
     */
    var bookAppendExtInfo: BookAppendExtInfo? = null

    /**
     * Construction installs the listener, so any callback before the three fields are assigned
     * sends nulls in their place.
     */
    init {
        setListener()
    }

    private fun setListener() {
        setPreloadListener(object : RtbAdPreloadListener {
            override fun onAdRequest(adAggregationParam: AdAggregationParam?) {
                // Without slot info there is no ad_code to report, so the callback returns and
                // nothing is tracked. This check makes the later non-null read of slotInfo valid.
                if (adAggregationParam?.slotInfo == null) {
                    return
                }
                val slotInfo: SlotInfo = adAggregationParam.slotInfo
                addAdRequestUtStat(bookOperationInfo?.resourceId, bookAppendExtInfo?.id,
                        slotInfo.slotId, bookOperationInfo?.extraData)

            }

            // Consumption is not recorded. This also holds for the download, show, click, close
            // and exposure-failure callbacks below.
            override fun onConsumed(adAggregationParam: AdAggregationParam?, feedAdItem: INativeAd?) {
            }

            override fun onExpired(adAggregationParam: AdAggregationParam?, feedAdItem: INativeAd?) {
                if (adAggregationParam?.slotInfo == null) {
                    return
                }
                val slotInfo: SlotInfo = adAggregationParam.slotInfo
                addAdPreloadExpiredUtStat(feedAdItem, bookOperationInfo?.resourceId, bookAppendExtInfo?.id,
                        slotInfo.slotId, bookOperationInfo?.extraData)

            }

            override fun onDownloadStatusChanged(apkDownloadStatus: Int) {
            }

            override fun notifyStartShowAd(adAggregationParam: AdAggregationParam?, feedAdItem: INativeAd?) {
            }

            override fun onAdClicked(adAggregationParam: AdAggregationParam?, view: View?, t: INativeAd?) {
            }

            override fun onAdExposureFailed(code: Int, message: String?) {
            }

            override fun onAdClosed(adAggregationParam: AdAggregationParam?, t: INativeAd?) {
            }

            override fun onShowDownloadConfirmDialog(activity: Activity?, adApkInfo: AdApkInfo?, adApkDownloadConfirmController: AdApkDownloadConfirmController?) {

            }

            override fun onAdShow(adAggregationParam: AdAggregationParam?, view: View?, t: INativeAd?) {
            }

            // Error events come only from this overload. The variant with isLast at the next
            // method does nothing.
            override fun onError(adAggregationParam: AdAggregationParam?, code: Int, message: String?) {
                if (adAggregationParam?.slotInfo == null) {
                    return
                }
                val slotInfo: SlotInfo = adAggregationParam.slotInfo
                addAdRequestErrorUtStat(bookOperationInfo?.resourceId, bookAppendExtInfo?.id,
                        slotInfo.slotId, code, message)
            }

            override fun onError(adAggregationParam: AdAggregationParam?, code: Int, message: String?, isLast: Boolean) {
            }

            // feedAdItem may be null. The event is still sent, with the ad-derived fields left
            // null.
            override fun onResult(adAggregationParam: AdAggregationParam?, feedAdItem: INativeAd?) {
                if (adAggregationParam?.slotInfo == null) {
                    return
                }
                val slotInfo: SlotInfo = adAggregationParam.slotInfo
                addAdResultUtStat(feedAdItem, bookOperationInfo?.resourceId, bookAppendExtInfo?.id,
                        slotInfo.slotId, bookOperationInfo?.extraData)

            }
        })
    }

    /**
     * deliveryId is filled from bookAppendExtInfo.id and thirdAdCode from the slot id. The event
     * is recorded under "read_ad_request_succ".
     */
    private fun addAdRequestUtStat(resourceId: String?, deliveryId: String?, thirdAdCode: String?, dataTracks: String?) {
        val adRequestEvent = TrackerManager.OtherEvent()
        adRequestEvent.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("read_ad_request_succ")
                .prepare()
                .setBookId(ReaderUtils.getBookKey(bookInfo))
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", resourceId)
                .putParam("ad_code", thirdAdCode)
                .putParam("delivery_id", deliveryId)
                .putParam("is_cached", "1")
        // Both null and empty extraData skip the ext_data key, because TextUtils.isEmpty returns
        // true for either.
        if (!TextUtils.isEmpty(dataTracks)) {
            adRequestEvent.putParam("ext_data", dataTracks)
        }
        TrackerManager.getInstance().track(adRequestEvent)
    }

    /**
     * mode and codePrice pass through safe-call toString, so a missing value stays null. A mode of
     * 2 would be sent as "2".
     */
    private fun addAdResultUtStat(feedAdItem: INativeAd?, resourceId: String?, deliveryId: String?, thirdAdCode: String?, dataTracks: String?) {
        val adResultEvent = TrackerManager.OtherEvent()
        adResultEvent.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("feed_ad_preload_request_succ_ad_exist")
                .prepare()
                .setBookId(ReaderUtils.getBookKey(bookInfo))
                .putParam("ad_mode", feedAdItem?.mode?.toString())
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", resourceId)
                .putParam("ad_code", thirdAdCode)
                .putParam("delivery_id", deliveryId)
                .putParam("ad_price", feedAdItem?.codePrice?.toString())
                .putParam("is_cached", "1")
                .putParam("ad_sdk_request_id", feedAdItem?.requestId)
        if (!TextUtils.isEmpty(dataTracks)) {
            adResultEvent.putParam("ext_data", dataTracks)
        }
        TrackerManager.getInstance().track(adResultEvent)
    }

    /**
     * A null code would be sent as the literal "null", since toString on Int? is null-safe in
     * Kotlin. The listener always passes a real code. Unlike the other three events, this one has
     * no ext_data.
     */
    private fun addAdRequestErrorUtStat(resourceId: String?, deliveryId: String?, thirdAdCode: String?, code: Int?, message: String?) {
        val adErrorEvent = TrackerManager.OtherEvent()
        adErrorEvent.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("read_ad_callback_fail")
                .prepare()
                .setBookId(ReaderUtils.getBookKey(bookInfo))
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", resourceId)
                .putParam("ad_code", thirdAdCode)
                .putParam("error_code", code.toString())
                .putParam("error_msg", message)
                .putParam("delivery_id", deliveryId)
                .putParam("is_cached", "1")
        TrackerManager.getInstance().track(adErrorEvent)
    }

    /**
     * Sends the same fields as the result event under "feed_ad_preload_expired", so an expired ad
     * reports its mode, price and SDK request id.
     */
    private fun addAdPreloadExpiredUtStat(feedAdItem: INativeAd?, resourceId: String?, deliveryId: String?, thirdAdCode: String?, dataTracks: String?) {
        val adExpiredEvent = TrackerManager.OtherEvent()
        adExpiredEvent.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("feed_ad_preload_expired")
                .prepare()
                .setBookId(ReaderUtils.getBookKey(bookInfo))
                .putParam("ad_mode", feedAdItem?.mode?.toString())
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", resourceId)
                .putParam("ad_code", thirdAdCode)
                .putParam("delivery_id", deliveryId)
                .putParam("ad_price", feedAdItem?.codePrice?.toString())
                .putParam("is_cached", "1")
                .putParam("ad_sdk_request_id", feedAdItem?.requestId)
        if (!TextUtils.isEmpty(dataTracks)) {
            adExpiredEvent.putParam("ext_data", dataTracks)
        }
        TrackerManager.getInstance().track(adExpiredEvent)
    }

}
