/*
 * Holds the reader page's operation configuration in memory as one shared singleton and issues the
 * requests that fill it. request() sends one batched async call, and its callback overwrites every
 * cached field from the result before asking the helper to clear recommendation caches. The other
 * requests are one-off: an async recommended-book lookup, excluding bookmarked ids, and a blocking
 * chapter recommendation. The remaining methods hand per-day show counts, max records and
 * downloaded chapter indexes to a private ReaderOperationHelper instance.
 */
package com.norveza.operation.reader

import android.app.Activity
import android.text.TextUtils
import com.bravadex.android.utils.DateFormatUtils
import com.norveza.account2.AccountUtil
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager
import com.norveza.cache.CacheHelper
import com.norveza.common.utils.AppPrefs
import com.norveza.operation.ACTION_READER_AD_BANNER
import com.norveza.operation.ACTION_READER_BOTTOM_TXT
import com.norveza.operation.ACTION_READER_BOTTOM_TXT_ROUTE
import com.norveza.operation.ACTION_READER_BUY_VIP
import com.norveza.operation.ACTION_READER_DIALOG_PAY_VIP
import com.norveza.operation.ACTION_READER_PAY_PAGE_SHOW
import com.norveza.operation.ACTION_READ_ACTIVITY_POPUP
import com.norveza.operation.ACTION_READ_BACK_RECOMMEND_RULE
import com.norveza.operation.Opera
import com.norveza.operation.RequestChapterRecommend
import com.norveza.operation.RequestReadActivityPopup
import com.norveza.operation.RequestReadBackRecommendBook
import com.norveza.operation.RequestReadBackRecommendRule
import com.norveza.operation.RequestReaderAdBanner
import com.norveza.operation.RequestReaderBottomTxt
import com.norveza.operation.RequestReaderBottomTxtRoute
import com.norveza.operation.RequestReaderBuyVip
import com.norveza.operation.RequestReaderDialogPayVip
import com.norveza.operation.RequestReaderPayPageShow
import com.norveza.operation.beans.ChapterRecommendInfo
import com.norveza.operation.beans.ReadBackRecommendBookData
import com.norveza.operation.beans.ReadBackRecommendBookInfo
import com.norveza.operation.beans.ReadBackRecommendRuleInfo
import com.norveza.operation.beans.ReaderActivityData
import com.norveza.operation.beans.ReaderBannerVipData
import com.norveza.operation.beans.ReaderOperateData
import com.norveza.operation.core.OnResultListener
import com.norveza.operation.core.Result

/**
 * Description : 阅读页运营活动配置
 */
object ReaderOperationPresenter {

    /**
     * Each of these fields stays null until the first successful request() callback assigns it,
     * and outside code can only read it.
     */
    var readerBottomTxtRoute: ReaderOperateData? = null
        private set

    var readerBottomTxt: ReaderOperateData? = null
        private set

    var readerAdBanner: ReaderOperateData? = null
        private set

    var readerPayPageShow: ReaderOperateData? = null
        private set

    var readerBuyVip: ReaderOperateData? = null
        private set

    var readerBannerVipData: ReaderBannerVipData? = null
        private set

    /**
     * Unlike its neighbours this field is internal and writable, so code elsewhere in the module
     * can replace it.
     */
    internal var readBackRecommRuleInfo: ReadBackRecommendRuleInfo? = null

    var readerActivityData: ReaderActivityData? = null
        private set

    private val helper : ReaderOperationHelper = ReaderOperationHelper()

    /**
     * The popup request is added only when the stored time is -1L or differs from now according to
     * isTimesShow, so it is skipped when both times format to the same string.
     */
    fun request(bookId: String?, topClass: String?) {
        val requestList = arrayListOf(
            RequestReaderBottomTxtRoute(bookId),
            RequestReaderBottomTxt(bookId),
            RequestReaderAdBanner(bookId),
            RequestReaderPayPageShow(bookId),
            RequestReaderBuyVip(bookId),
            RequestReaderDialogPayVip(bookId),
            RequestReadBackRecommendRule(bookId, topClass))
        // The preference key is the current user id with a fixed suffix appended, so every account
        // keeps its own stored time; this method only reads it and never writes it.
        val redDotShowTime = AppPrefs.getYunyingRedDotShowTime(null,
            AccountUtil.getCurrentUserId() + "NorvezaReadActivityPopup")
        val currentTime = System.currentTimeMillis()
        if (redDotShowTime != -1L) { //本地有时间缓存
            if (isTimesShow(currentTime, redDotShowTime) != 0) { //若非同一天则发起请求
                requestList.add(RequestReadActivityPopup(bookId))
            }
        } else {
            requestList.add(RequestReadActivityPopup(bookId))
        }

        Opera.multi("/jsan/render/load/resource/reader",
            requestList).async(object : OnResultListener<Result?> {
            override fun onResult(result: Result?) {
                // A null result skips the whole block, so values from the previous call stay in
                // place; a non-null result overwrites all eight fields.
                result?.let {
                    readerBottomTxtRoute = it.get(ACTION_READER_BOTTOM_TXT_ROUTE)
                    readerBottomTxt = it.get(ACTION_READER_BOTTOM_TXT)
                    readerAdBanner = it.get(ACTION_READER_AD_BANNER)
                    readerPayPageShow = it.get(ACTION_READER_PAY_PAGE_SHOW)
                    readerBuyVip = it.get(ACTION_READER_BUY_VIP)
                    readerBannerVipData = it.get(ACTION_READER_DIALOG_PAY_VIP)
                    readBackRecommRuleInfo = it.get(ACTION_READ_BACK_RECOMMEND_RULE)
                    readerActivityData = it.get(ACTION_READ_ACTIVITY_POPUP)
                    // This runs only after the new rule info has been stored, so the helper clears
                    // caches against the latest rule.
                    helper.clearReadBackRecommendShowTimesInvalidCaches()
                }
            }
        })
    }

    /**
     * Both timestamps are formatted with FORMAT_5 and the strings are compared, so 0 means equal
     * formatted text and the sign of any other value follows string order, not numeric time.
     */
    fun isTimesShow(cTimes: Long, bTimes: Long): Int {
        val cDate = DateFormatUtils.formatTimestampMillis(
            cTimes.toString(),
            DateFormatUtils.DateFormatType.FORMAT_5
        )
        val bDate: String = DateFormatUtils.formatTimestampMillis(
            bTimes.toString(),
            DateFormatUtils.DateFormatType.FORMAT_5
        )
        return cDate.compareTo(bDate)
    }

    fun requestReadBackRecommBook(
        recommendBookInfo: ReadBackRecommendBookInfo,
        changeData: Boolean,
        listener: OnResultListener<ReadBackRecommendBookData>?
    ) {
        val filterBookIds = filterBookIds()
        val requestReadBackRecommendBook =
            RequestReadBackRecommendBook(recommendBookInfo, changeData, filterBookIds)
        // When data is null the listener is never called, and the caller gets no signal.
        Opera.one(requestReadBackRecommendBook).async(object :
            OnResultListener<ReadBackRecommendBookData> {
            override fun onResult(data: ReadBackRecommendBookData?) {
                data?.let {
                    // The caller's recommendBookInfo object is changed in place with the server's
                    // moduleId and then cached, so the cache and the caller share the updated
                    // value.
                    recommendBookInfo.moduleId = data.moduleId
                    CacheHelper.putObject(
                        "key_cache_read_back_recommend_info",
                        recommendBookInfo
                    )
                    listener?.onResult(it)
                }
            }
        })
    }

    @JvmOverloads
    fun requestReadChapterRecommend(deliveryId: Long, bookId: String?, chapterIndex: Int, adIndex: Int = -1): ChapterRecommendInfo {
        val requestChapterRecommend = RequestChapterRecommend(deliveryId, bookId,
            chapterIndex, adIndex)
        // sync() blocks the calling thread, and the cast with as throws when the result is null or
        // of another type instead of returning a value.
        return Opera.one(requestChapterRecommend).sync() as ChapterRecommendInfo
    }

    /**
     * Builds a comma-separated list of non-empty bookmark book ids, such as "a" and "b" giving
     * "a,b," and then "a,b". A null or empty list, or one whose ids are all empty, gives "".
     */
    private fun filterBookIds(): String = with(BookMarkInfoManager.getInstance()) {
        val bookIds = getBookMarkList()?.let {
            if (!it.isNullOrEmpty()) {
                val sb = StringBuilder()
                for (info in it) {
                    info?.bookId?.let { id ->
                        if (!TextUtils.isEmpty(id)) {
                            sb.append(id).append(",")
                        }
                    }
                }
                var bookIds = sb.toString()
                // drop the trailing comma
                if (sb.length > 1) {
                    bookIds = bookIds.substring(0, bookIds.length - 1)
                }
                return@let bookIds
            }
            null
        }
        bookIds ?: ""
    }

    /**
     * Each of these methods hands its call straight to the helper, and the counting and record
     * state lives there.
     */
    fun isNeedShowBackDialog(): Boolean {
        return helper.isNeedShowBackDialog()
    }

    fun addCurrentDayShowTimes() {
        helper.addCurrentDayShowTimes()
    }

    fun reachMaxRecord(): Boolean {
        return helper.reachMaxRecord()
    }

    fun addReachMaxRecord(reach: Boolean) {
        helper.addReachMaxRecord(reach)
    }

    fun saveDownloadMaxChapterIndex(bookId: String?, maxChapterIndex: Int) {
        helper.saveDownloadMaxChapterIndex(bookId, maxChapterIndex)
    }

    fun getDownloadedMaxChapterIndex(bookId: String?): Int {
        return helper.getDownloadedMaxChapterIndex(bookId)
    }
    /**
     * The dialog decision and display happen in the helper, which gets the activity to show it in.
     */
    fun showReadBackDialogIfNeed(activity: Activity) {
        helper.showReadBackDialogIfNeed(activity)
    }
}
