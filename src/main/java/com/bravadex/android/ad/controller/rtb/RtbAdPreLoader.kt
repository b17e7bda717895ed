/*
 * Preloads real-time-bidding ad slots and keeps a cache of loaded results keyed by slot id.
 * setPreloadAdData stores the slot list and clears the cache, and loadAds then requests each slot
 * through AdSdkLoader. Once a controller arrives, the subclass's abstract loadAd runs the request
 * and must report back through dealOnResult or dealOnError. dealOnResult stamps an expiry time,
 * scales the price by rtbRate and caches the entry. sort merges unexpired cached entries with
 * caller items by price, and consumeFeedAd evicts a used slot and requests it again.
 */
package com.bravadex.android.ad.controller.rtb

import android.content.Context
import android.util.Log
import com.bravadex.android.ad.controller.IAdController
import com.bravadex.android.ad.controller.feed.FeedAdExposureTimesHelper
import com.bravadex.android.ad.controller.feed.FeedAdRequestTimesHelper
import com.bravadex.android.ad.data.AdAggregationParam
import com.bravadex.android.ad.data.AdConfig
import com.bravadex.android.ad.data.FeedAd
import com.bravadex.android.ad.data.SlotInfo
import com.bravadex.android.ad.export.INativeAd
import com.bravadex.android.ad.listener.RtbAdPreloadListener
import com.bravadex.android.ad.utils.Utils
import com.norveza.ad.splash2.AdSourceUtils
import com.belnotec.adversdk.loader.AdInstallCallback
import com.belnotec.adversdk.loader.AdSdkLoader
import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * description：Rtb 预加载
 */
abstract class RtbAdPreLoader(private val mContext: Context) {
    /**
     * Receives request, result, error, expiry and consumption events; when null, events are
     * dropped.
     */
    private var mRtbAdPreloadListener: RtbAdPreloadListener? = null

    /**
     * Sequence appended by uniqueId; destroy resets it to 0.
     */
    private val mPreLoadIndex: AtomicInteger = AtomicInteger(0)

    // 保存rtb聚合广告源列表
    private val mAdAggregationList = mutableListOf<AdAggregationParam?>()
    /**
     * Only dealOnResult adds entries. A present slot id makes loadAd skip that slot until reloadAd
     * removes it.
     */
    private val mAdAggregationParamHashMap: ConcurrentHashMap<String, AdAggregationParam?> =
        ConcurrentHashMap()

    fun setPreloadListener(rtbAdPreloadListener: RtbAdPreloadListener?) {
        this.mRtbAdPreloadListener = rtbAdPreloadListener
    }

    /**
     * Destroys every cached controller before storing the list, so a null or empty list leaves
     * nothing cached and nothing to load.
     */
    fun setPreloadAdData(adAggregationList: ArrayList<AdAggregationParam?>?) {
        mAdAggregationList.clear()
        clear()
        if (adAggregationList == null || adAggregationList.isEmpty()) {
            return
        }
        mAdAggregationList.addAll(adAggregationList)
    }

    fun loadAds() {
        if (DEBUG) {
            Log.d(TAG, "FeedAdPreload adAggregationList is $mAdAggregationList")
        }
        if (mAdAggregationList.isEmpty()) {
            return
        }
        // Iterates a snapshot so that changes to the list during the loop do not disturb
        // iteration.
        val adItemCopy = ArrayList(mAdAggregationList)
        for (adItem in adItemCopy) {
            loadAd(adItem)
        }
    }

    /**
     * Gives "rtb_" + prefix + "_" + millis, followed directly by a UUID with no separator.
     */
    private fun buildTkId(): String {
        return "rtb_" + getRtbPrefix() + "_" + System.currentTimeMillis() + UUID.randomUUID()
    }

    /**
     * The consumed entry is evicted without destroying its controller, then requested again if its
     * slot is still configured.
     */
    fun consumeFeedAd(adAggregationParam: AdAggregationParam?) {
        this.mRtbAdPreloadListener?.onConsumed(adAggregationParam, adAggregationParam?.feedAd)
        reloadAd(adAggregationParam, needDestroyVideoAd = false)
    }

    /**
     * With no unexpired cache, adItems comes back unchanged. Otherwise cached entries with prices
     * 5 and items with prices 3 and 8 come back as 8, 5, 3. Entries with null slotInfo compare as
     * equal, and sortWith is stable, so they keep their relative order.
     */
    fun sort(adItems: LinkedList<AdAggregationParam?>?): SortedData {
        //取缓存里面未过期的，如已过期，给上层回调
        val cachedAggregationParamList = cachedAd
        if (cachedAggregationParamList.isEmpty()) {
            return SortedData(adItems, cachedAggregationParamList)
        }
        val allParamList = ArrayList<AdAggregationParam?>()
        allParamList.addAll(cachedAggregationParamList)
        if (adItems != null) {
            allParamList.addAll(adItems)
        }
        allParamList.sortWith { o1: AdAggregationParam?, o2: AdAggregationParam? ->
            if (o1 != null && o2 != null && o1.slotInfo != null && o2.slotInfo != null) {
                // Arguments are reversed so that higher prices come first.
                o2.slotInfo.codePrice.compareTo(o1.slotInfo.codePrice)
            } else 0
        }
        return SortedData(LinkedList(allParamList), cachedAggregationParamList)
    }

    /**
     * The old controller is destroyed only when the slot was cached and needDestroyVideoAd is
     * true.
     */
    private fun reloadAd(adParam: AdAggregationParam?, needDestroyVideoAd: Boolean) {
        if (adParam?.slotInfo == null) {
            return
        }
        val slotId = adParam.slotInfo?.slotId
        if (slotId.isNullOrEmpty()) {
            return
        }
        if (mAdAggregationParamHashMap.containsKey(slotId)) {
            val managers = adParam.adController
            if (needDestroyVideoAd && managers != null) {
                managers.destroy()
            }
            mAdAggregationParamHashMap.remove(slotId)
        }
        // Slots dropped from the list by setPreloadAdData are evicted but not requested again.
        if (!isInAggregationList(adParam)) {
            return
        }
        loadAd(adParam)
    }

    /**
     * Checks run in order: already cached, then the exposure limit (-10006), then the
     * request-success limit (-10008). A limit failure reports onError and stops.
     */
    private fun loadAd(adAggregationParam: AdAggregationParam?) {
        adAggregationParam ?: return
        val adSourceKey = adAggregationParam.adSourceKey
        val slot = adAggregationParam.slotInfo
        val slotId = slot?.slotId
        if (slotId.isNullOrEmpty()) {
            return
        }
        if (mAdAggregationParamHashMap.containsKey(slotId)) {
            //当前缓存存在，不做处理
            return
        }
        // 超过最大曝光次数
        if (FeedAdExposureTimesHelper.adjustExceedTimes(
                mContext, slotId,
                slot.exposureLimit
            )
        ) {
            val msg = "exceed max limit, limit times=" + slot.exposureLimit
            mRtbAdPreloadListener?.onError(
                adAggregationParam,
                -10006,
                msg
            )
            return
        }
        // 超过最大请求广告次数
        if (FeedAdRequestTimesHelper.adjustExceedTimes(
                mContext,
                slotId, slot.requestSuccessLimit
            )
        ) {
            val msg = "request ad max limit, limit times=" + slot.requestSuccessLimit
            mRtbAdPreloadListener?.onError(
                adAggregationParam,
                -10008,
                msg
            )
            return
        }
        if (DEBUG) {
            Log.d(TAG, "loadRtbAd startLoad$adSourceKey")
        }
        // If the module is not yet installed, this only starts its preinstall, and no ad is
        // requested this time.
        val moduleInstallListener = object : AdInstallCallback {
            override fun installSucceed(moduleName: String, adController: IAdController?) {
                if (adController != null) {
                    if (AdSourceUtils.isSplitModuleInstalled(moduleName)) {
                        loadAd(adController, slot, adAggregationParam)
                    } else {
                        AdSourceUtils.preInstallSplitModule(moduleName)
                    }
                }
            }

            override fun installFailed(moduleName: String, errorCode: Int, errorMsg: String) {
                mRtbAdPreloadListener?.onError(adAggregationParam, errorCode, errorMsg)
            }
        }
        AdSdkLoader.load(
            adSourceKey,
            AdSourceUtils.getAdQTag(adSourceKey),
            mContext,
            moduleInstallListener
        )
        // The same fresh id serves as both tkId and requestId and is reported through onAdRequest.
        val tkId = buildTkId()
        adAggregationParam.tkId = tkId
        adAggregationParam.requestId = tkId
        mRtbAdPreloadListener?.onAdRequest(adAggregationParam)
    }

    abstract fun getRtbPrefix(): String
    abstract fun loadAd(
        adController: IAdController,
        adItem: SlotInfo,
        adAggregationParam: AdAggregationParam?
    )


    /**
     * Each read yields a new value, e.g. prefix "x" and hash 123 give "x123_1", then "x123_2".
     */
    open val uniqueId: String
        get() {
            val index = mPreLoadIndex.incrementAndGet()
            return getRtbPrefix() + hashCode() + "_" + index
        }

    private fun isInAggregationList(adParam: AdAggregationParam?): Boolean {
        val adItemCopy = ArrayList(mAdAggregationList)
        for (adItem in adItemCopy) {
            if (adItem?.slotInfo?.slotId == adParam?.slotInfo?.slotId) {
                return true
            }
        }
        return false
    }

    private val cachedAd: ArrayList<AdAggregationParam?>
        get() {//已经缓存的广告对象，判断如果过期，需要重新请求
            // A snapshot is needed because reloadAd removes map entries during the loop.
            val paramList = ArrayList(mAdAggregationParamHashMap.values)
            val cachedAggregationParamList = ArrayList<AdAggregationParam?>()
            for (adAggregationParam in paramList) {
                // 判断缓存广告的过期时间
                val expire = if (adAggregationParam?.feedAd?.expiredTime != null)
                    adAggregationParam.feedAd.expiredTime else 0L

                // A missing feedAd or expiry counts as 0, so such entries are always treated as
                // expired.
                if (expire > System.currentTimeMillis()) {
                    cachedAggregationParamList.add(adAggregationParam)
                } else {
                    val cacheExpireMillisecond =
                        if (adAggregationParam?.slotInfo != null) adAggregationParam.slotInfo.cacheExpireMillisecond else 0L
                    // onExpired fires only for slots with a positive cacheExpireMillisecond, but
                    // eviction and reload happen either way.
                    if (cacheExpireMillisecond > 0 && mRtbAdPreloadListener != null) {
                        mRtbAdPreloadListener?.onExpired(
                            adAggregationParam,
                            adAggregationParam?.feedAd
                        )
                    }
                    reloadAd(adAggregationParam, needDestroyVideoAd = true)
                }
            }
            return cachedAggregationParamList
        }

    /**
     * Behaves identically to destroy.
     */
    fun clear() {
        destroy()
    }

    /**
     * 销毁
     */
    fun destroy() {
        // Destroys cached controllers, resets the id counter and empties the cache. The configured
        // slot list is left untouched.
        if (!mAdAggregationParamHashMap.isEmpty()) {
            for (adAggregationParam in mAdAggregationParamHashMap.values) {
                if (adAggregationParam?.adController != null) {
                    adAggregationParam.adController.destroy()
                }
            }
        }
        mPreLoadIndex.set(0)
        mAdAggregationParamHashMap.clear()
    }

    /**
     * Subclasses call this on a successful load to cache the result and notify the listener.
     */
    fun dealOnResult(
        adController: IAdController,
        adItem: SlotInfo,
        feedAd: INativeAd?,
        adAggregationParam: AdAggregationParam?
    ) {
        adAggregationParam ?: return
        if (DEBUG) {
            Log.d(TAG, "loadAd onResult")
            Utils.showMessage(
                mContext, "预缓存信息流成功 \n adSourceKey: "
                        + adAggregationParam.adSourceKey + " \n Price : " + feedAd?.codePrice
            )
        }

        (feedAd as FeedAd?)?.expiredTime = System.currentTimeMillis() + adItem.cacheExpireMillisecond
        adAggregationParam.alreadyBiddingTimes = 0
        adAggregationParam.isPreload = true
        adAggregationParam.adController = adController
        adAggregationParam.feedAd = feedAd
        // A null ad counts as price 0. The stored price is scaled, e.g. codePrice 10 with rtbRate
        // 0.8 stores 8, and sort ranks by that value.
        val price = feedAd?.codePrice ?: 0F
        adAggregationParam.slotInfo.setCodePrice(price * adItem.rtbRate)
        mAdAggregationParamHashMap[adItem.slotId] = adAggregationParam
        mRtbAdPreloadListener?.onResult(adAggregationParam, feedAd)
    }

    /**
     * Nothing is cached on error, so a later loadAds requests the slot again.
     */
    fun dealOnError(code: Int, msg: String, adAggregationParam: AdAggregationParam?) {
        mRtbAdPreloadListener?.onError(adAggregationParam, code, msg)
        if (DEBUG) Log.d(TAG, "loadRtbAd onError, errorCode is $code")
    }

    /**
     * Gives one object per configured slot, e.g. [{"ad_code":"s1","ad_price":8.0}]. org.json omits
     * keys whose value is null.
     */
    val rTBList: String
        get() {
            val jsonArray = JSONArray()
            val adItemCopy = ArrayList(mAdAggregationList)
            for (adAggregationParam in adItemCopy) {
                val adItem = adAggregationParam?.slotInfo
                val price = adItem?.codePrice
                val jsonObject = JSONObject()
                jsonObject.put("ad_code", adItem?.slotId)
                jsonObject.put("ad_price", price)
                jsonArray.put(jsonObject)
            }
            return jsonArray.toString()
        }

    companion object {
        private val DEBUG = AdConfig.DEBUG
        private val TAG: String = RtbAdPreLoader::class.java.simpleName
    }
}
