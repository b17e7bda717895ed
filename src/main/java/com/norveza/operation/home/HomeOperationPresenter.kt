/*
 * Singleton presenter that sends batches of operation requests through Opera.multi and applies the
 * successful results to its own public fields, to shared caches and preferences, and to EventBus
 * events that other screens listen for. Public entry points pick a mix of the base, main and other
 * request groups. Each result is then routed through baseResult, otherResult and mainsResult, and
 * baseResult also calls bookStoreTabResult. fullyRequest, noDialogFullyRequest and
 * bringToForeground share one throttle timestamp, so a call made soon after another is silently
 * dropped. The other refresh methods skip the throttle. Callbacks write the fields directly, and
 * the shown code has no locking.
 */
package com.norveza.operation.home

import android.util.Log
import com.bravadex.android.core.imageloader.ImageCallback
import com.bravadex.android.core.imageloader.api.ImageLoader
import com.bravadex.android.core.imageloader.api.OnLoadImageListener
import com.bravadex.android.utils.CommonUtils
import com.bravadex.android.utils.event.bus.EventBus
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager
import com.norveza.bookstore.home.BookStoreDataUpdateEvent
import com.norveza.browser.TabInfo
import com.norveza.cache.AdResourceCache
import com.norveza.common.AppPrefs
import com.norveza.common.CommonParams
import com.norveza.database.model.BookMarkInfo
import com.norveza.operate.dialog.DialogDataManager
import com.norveza.operate.dialog.DialogUtils
import com.norveza.operation.Opera
import com.norveza.operation.OperaPresenter
import com.norveza.operation.PersonalParser
import com.norveza.operation.RequestUpgrade
import com.norveza.operation.ACTION_APP_CONFIG
import com.norveza.operation.ACTION_AD_INFO
import com.norveza.operation.ACTION_BOOKSTORE_TAB_INFO
import com.norveza.operation.ACTION_BUSINESS_WORD_BAG
import com.norveza.operation.ACTION_CATEGORY_TAB_INFO
import com.norveza.operation.ACTION_CHECK_IN
import com.norveza.operation.ACTION_DIALOG
import com.norveza.operation.ACTION_DIALOG_CONFIG
import com.norveza.operation.ACTION_OPERATE_CHANNEL_BOOKS
import com.norveza.operation.ACTION_PERSONAL_LIST_INFO
import com.norveza.operation.ACTION_READER_AD_PLACEHOLDER
import com.norveza.operation.ACTION_READER_BANNER_PLACEHOLDER
import com.norveza.operation.ACTION_READER_FONT_SIZE
import com.norveza.operation.ACTION_SQLITE_BS_RECOMMEND_BOOK
import com.norveza.operation.ACTION_TAB
import com.norveza.operation.ACTION_UPGRADE
import com.norveza.operation.ACTION_USER_FREE_STATE
import com.norveza.operation.ACTION_WELFARE_LOGIN_CONFIG
import com.norveza.operation.REQUEST_AD_INFO
import com.norveza.operation.REQUEST_APP_CONFIG
import com.norveza.operation.REQUEST_BOOK_STORE_TAB_INFO
import com.norveza.operation.REQUEST_BUSINESS_WORD_BAG
import com.norveza.operation.REQUEST_CATEGORY_TAB_INFO
import com.norveza.operation.REQUEST_CHANNEL_BOOKS
import com.norveza.operation.REQUEST_DIALOG
import com.norveza.operation.REQUEST_DIALOG_CONFIG
import com.norveza.operation.REQUEST_PERSONAL_LIST_INFO
import com.norveza.operation.REQUEST_READER_AD_PLACEHOLDER
import com.norveza.operation.REQUEST_READER_BANNER_PLACEHOLDER
import com.norveza.operation.REQUEST_READER_FONT_SIZE
import com.norveza.operation.REQUEST_SQLITE_BS_RECOMMEND_BOOK
import com.norveza.operation.REQUEST_TAB
import com.norveza.operation.REQUEST_VIP_ENTRY
import com.norveza.operation.beans.BookStoreTabInfo
import com.norveza.operation.beans.BsCheckinOperateData
import com.norveza.operation.beans.BsRecommendBook
import com.norveza.operation.beans.ChannelBookOperateData
import com.norveza.operation.beans.DialogFatigue
import com.norveza.operation.beans.FreeAdAdPlaceHolder
import com.norveza.operation.beans.FreeAdBannerAdPlaceHolder
import com.norveza.operation.beans.GenerAndBannerInfo
import com.norveza.operation.beans.LoginOperateData
import com.norveza.operation.beans.NorvezaVipEntry
import com.norveza.operation.beans.TabOperateData
import com.norveza.operation.beans.UpdateInfo
import com.norveza.operation.core.OnResultListener
import com.norveza.operation.core.Request
import com.norveza.operation.core.Result
import com.norveza.operation.event.DialogDataRefreshEvent
import com.norveza.operate.data.OperateSwitchEvent
import com.norveza.personal.PersonalItem
import com.norveza.preference.PersonalizedRepository
import com.norveza.reader.ad.wordlink.WordLinkDataProvider
import com.norveza.service.update.UpdateChecker
import com.norveza.support.appconfig.AppConfig
import com.norveza.support.appconfig.PreferenceConfigStore
import com.norveza.support.global.app.AppContextHolder
import org.json.JSONObject

object HomeOperationPresenter : OperaPresenter() {

    /**
     * Minimum gap in milliseconds between accepted throttled calls; isRequestTooFast compares it
     * with System.currentTimeMillis differences.
     */
    private const val REQUEST_INTERVAL: Long = 5000

    private const val TAG = "HomeOperationPresenter"
    /**
     * 书架推荐位的默认刷新间隔
     */
    private const val RECOMMEND_REFRESH_INTERVAL: Int = 300

    /**
     * Set only in baseResult from the welfare/login pair's second element; keeps its old value
     * when a result lacks the pair.
     */
    var wholeConfig: LoginOperateData? = null
        private set

    /**
     * Set from the first element of the same pair as wholeConfig.
     */
    var noticeConfig: LoginOperateData? = null
        private set

    /**
     * Copied from DialogFatigue.fatigueList in mainsResult; stays as before when a result has no
     * dialog config.
     */
    var fatigueConfig: Map<Int, Int>? = null
        private set

    /**
     * Replaced on every baseResult call, even with null, while the "1_4" ad cache entry is updated
     * only when the list is non-null.
     */
    var adInfos: List<GenerAndBannerInfo>? = null
        private set

    /**
     * Written only by applyBsRecommendBook, so it is throttled by lastTime and never takes a book
     * that is already on the shelf.
     */
    var bsRecommendBook: BsRecommendBook? = null
        private set

    /**
     * False whenever a result has no user-free-state value.
     */
    var isUserFreeState: Boolean = false
        private set

    /**
     * Falls back to the bundled preset list when the result has none; it can still end up null if
     * that asset fails to load or parse.
     */
    var personalItemDatas: List<PersonalItem>? = null
        private set

    /**
     * The cast throws if the cached entry's first element is null or not a String.
     */
    val personalItemDatasSource: String
        get() = cacheManager.load(ACTION_PERSONAL_LIST_INFO).first as String

    /**
     * Last applied store and category tab data; compared with != so that update events are posted
     * only when the data changes.
     */
    private var lastBookStoreTabInfo: BookStoreTabInfo? = null

    private var lastCategoryTabInfo: BookStoreTabInfo? = null

    /**
     * Time the recommended book was last applied; 0 means the next value is applied without the
     * interval check.
     */
    private var lastTime: Long = 0L

    /**
     * Public and mutable, and overwritten by every otherResult call with whatever the result
     * holds.
     */
    var freeAdAdPlaceHolder: FreeAdAdPlaceHolder? = null

    var freeAdBannerAdPlaceHolder: FreeAdBannerAdPlaceHolder? = null

    private val tabHelper = HomeTabHelper(this)

    private val helper = HomeOperationHelper()

    val tabData: TabOperateData?
        get() = tabHelper.tabData

    /**
     * Set before the request is sent, so the font-size request is added at most once per process
     * on a first install, even if that request fails.
     */
    private var isReaderFontSizeRequested = false

    /**
     * Becomes true only after a fullyRequest succeeds; until then the word-bag request is repeated
     * and noDialogFullyRequest forwards to fullyRequest.
     */
    private var isFullyRequested = false

    /**
     * Shared throttle timestamp; 0 means no throttled call has been accepted yet.
     */
    private var lastRequestTime: Long = 0L

    fun loadTabData(): TabOperateData? {
        return tabHelper.loadTabData()
    }

    fun isCheckIn(): Boolean {
        return CheckinDataCache.isCheckin()
    }

    /**
     * Widest refresh: base, main and other groups plus one-time extras, subject to the shared
     * throttle.
     */
    fun fullyRequest() {
        if (isRequestTooFast()) {
            return
        }
        val parsers = mutableListOf<Request<*>>()
        parsers.addAll(baseParsers + mainParsers + otherParsers)
        if (AppPrefs.isFirstInstall && !isReaderFontSizeRequested) {
            isReaderFontSizeRequested = true
            parsers.add(REQUEST_READER_FONT_SIZE)
            helper.reportFontSizeDownloadClick()
        }
        // Repeated on each full request until one succeeds, and dropped after that.
        if (!isFullyRequested) {
            parsers.add(REQUEST_BUSINESS_WORD_BAG)
        }
        // The callback does nothing unless the batch succeeded; handlers run in base, other, main
        // order.
        Opera.multi(parsers)
                .async(OnResultListener { result ->
                    if (result != null && result.succeed) {
                        isFullyRequested = true
                        baseResult(result)
                        otherResult(result)
                        mainsResult(result)
                        val wordLinkData = result[ACTION_BUSINESS_WORD_BAG]
                        // Passed on as returned, including when the result holds no word-bag
                        // entry.
                        WordLinkDataProvider.saveWordLinkData(wordLinkData)
                        // A missing or non-positive font size leaves the reader setting unchanged.
                        val fontSize = result.get<Int>(ACTION_READER_FONT_SIZE) ?: 0
                        if (fontSize > 0) {
                            helper.setReaderFontSize(fontSize)
                        }
                    }
                })
    }

    /**
     * 不带弹窗的请求
     */
    fun noDialogFullyRequest() {
        // Until one full request has succeeded, this runs fullyRequest instead, which also loads
        // dialog and upgrade data.
        if (!isFullyRequested) {
            fullyRequest()
            return
        }
        if (isRequestTooFast()) {
            return
        }
        // Leaves out mainParsers, so dialog, dialog-config and upgrade data are not refreshed
        // here.
        val parsers = baseParsers + otherParsers
        Opera.multi(parsers)
                .async(OnResultListener { result ->
                    if (result != null && result.succeed) {
                        baseResult(result)
                        otherResult(result)
                    }
                })
    }

    /**
     * Refreshes base and main data (upgrade, dialogs) but not the reader placeholders; it shares
     * the throttle.
     */
    fun bringToForeground() {
        if (isRequestTooFast()) {
            return
        }
        val parsers = baseParsers + mainParsers
        Opera.multi(parsers)
                .async(OnResultListener { result ->
                    if (result != null && result.succeed) {
                        baseResult(result)
                        mainsResult(result)
                    }
                })
    }

    /**
     * Not throttled; passing true skips the cold-start reset of the default store tab selection.
     */
    fun bookStoreTabRefresh() {
        Opera.multi(bookStoreTabInfoParsers).async(OnResultListener { result ->
            if (result != null && result.succeed) {
                bookStoreTabResult(result, true)
            }
        })
    }

    /**
     * Not throttled, unlike the request methods that call isRequestTooFast.
     */
    fun bookShelfRefresh() {
        Opera.multi(baseParsers).async(OnResultListener { result ->
            if (result != null && result.succeed) {
                baseResult(result)
            }
        })
    }

    /**
     * Any non-null result is handed to UpdateChecker even if it did not succeed, and block runs in
     * every case, including a null result.
     */
    fun upgradeRequest(block: () -> Unit) {
        Opera.one(RequestUpgrade(CommonParams.getUpgradeMode() == 1))
                .async(OnResultListener { result ->
                    result?.let {
                        UpdateChecker.getInstance().setUpdateInfo(result)
                    }
                    block.invoke()
                })
    }

    /**
     * otherResult also reassigns both placeholder fields from this result, which carries only the
     * personal list request.
     */
    fun personalRequest() {
        val parsers = listOf(REQUEST_PERSONAL_LIST_INFO)
        Opera.multi(parsers).async(OnResultListener { result ->
            if (result != null && result.succeed) {
                otherResult(result)
            }
        })
    }

    /**
     * Forwards the raw result with no success check, so the listener must handle null or failed
     * results.
     */
    fun requestVipEntry(onResultListener: OnResultListener<NorvezaVipEntry>) {
        Opera.one(REQUEST_VIP_ENTRY).async(OnResultListener {
            onResultListener.onResult(it)
        })
    }

    /**
     * Example with a 300 interval: the first call stores the book and sets lastTime; a call 200 ms
     * later is ignored; a call 400 ms later replaces it. A null value passes the shelf check and,
     * when not throttled, clears the field.
     */
    private fun applyBsRecommendBook(value: BsRecommendBook?) {
        value?.let {
            if (isInBookShelf(it.bookId)) {
                // Returning here leaves both the field and lastTime unchanged, so the next
                // off-shelf book is judged against the old timestamp.
                return
            }
        }

        if (lastTime == 0L) {
            bsRecommendBook = value
            value?.let {
                // Preloads the cover with no callback so the image can come from the loader's
                // cache later.
                ImageLoader.getInstance().load(it.coverUrl, null as ImageCallback?)
            }
            lastTime = System.currentTimeMillis()
        } else {
            val refreshInterval = AppConfig.getInt("shelfRefreshTimeGap", RECOMMEND_REFRESH_INTERVAL)
            if (System.currentTimeMillis() - lastTime > refreshInterval) {
                bsRecommendBook = value
                value?.let {
                    ImageLoader.getInstance().load(it.coverUrl, null as ImageCallback?)
                }
                lastTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Makes the next applyBsRecommendBook call apply its value without the interval check.
     */
    fun resetRefreshInterval() {
        lastTime = 0L
    }

    /**
     * True if either lookup, with second argument 0 or 1, returns a record.
     */
    private fun isInBookShelf(bookId: String): Boolean {
        val bookMarkInfo1: BookMarkInfo? = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, 0)
        val bookMarkInfo2: BookMarkInfo? = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, 1)
        return bookMarkInfo1 != null || bookMarkInfo2 != null
    }

    /**
     * Empty until a store tab result has been applied.
     */
    fun getBookStoreTabInfos(): List<TabInfo> {
        return lastBookStoreTabInfo?.tabInfos ?: emptyList()
    }

    fun getCategoryTabInfos(): List<TabInfo> {
        return lastCategoryTabInfo?.tabInfos ?: emptyList()
    }

    fun saveCheckinState(isCheckin: Boolean) {
        helper.saveCheckinState(isCheckin)
    }

    fun isNeedShowAdRed(redState: String, spName: String?, key: String): Boolean {
        return helper.isNeedShowAdRed(redState, spName, key)
    }

    fun onAdRedClicked(spName: String?, key: String) {
        helper.onAdRedClicked(spName, key)
    }

    fun initCacheData() {
        helper.initCacheData()
    }

    fun readFromMemCache(position: String): GenerAndBannerInfo? {
        return helper.readFromMemCache(position)
    }

    /**
     * 是否开启福利
     */
    fun isWelfareEnable(): Boolean {
        return helper.isWelfareEnable()
    }

    /**
     * Same cast rule as personalItemDatasSource: a null or non-String cache entry throws.
     */
    internal fun loadTabCache(): String {
        return cacheManager.load(ACTION_TAB).first as String
    }

    internal fun baseResult(result: Result) {
        val virtualBook = result[ACTION_SQLITE_BS_RECOMMEND_BOOK] as BsRecommendBook?
        applyBsRecommendBook(virtualBook)
        result.get<BsCheckinOperateData>(ACTION_CHECK_IN)?.let {
            CheckinDataCache.saveCheckinState(it.isCheckin)
        }
        adInfos = result[ACTION_AD_INFO] as List<GenerAndBannerInfo>?
        adInfos?.let {
            // 取最后一个包含 "1_4" 位置的广告，没有则存入 null
            var adInfo: GenerAndBannerInfo? = null
            for (item in it) {
                // Uses a substring match, so any position that contains "1_4" counts; for ["1_4",
                // "2_1", "1_4_b"] the third item is stored.
                if (!item.position.isNullOrEmpty() && item.position.contains("1_4")) {
                    adInfo = item
                }
            }
            AdResourceCache.getInstance().put("1_4", adInfo)
        }

        val tabOperateData = result[ACTION_TAB] as TabOperateData?
        if (tabOperateData?.isValid == true) {
            if (tabOperateData.hasIcons()) {
                tabHelper.tabData = tabOperateData
            } else {
                tabHelper.startLoadIconTask(tabOperateData)
            }
        }
        val channelBook = result[ACTION_OPERATE_CHANNEL_BOOKS] as ChannelBookOperateData?
        if (channelBook != null) {
            // The data object itself is posted as the event.
            EventBus.post(channelBook)
        }
        // Uses the default flag, so the cold-start personalization reset can apply here.
        bookStoreTabResult(result)
        val newCategoryTab = result[ACTION_CATEGORY_TAB_INFO] as BookStoreTabInfo?
        if (newCategoryTab != null && lastCategoryTabInfo != newCategoryTab) {
            lastCategoryTabInfo = newCategoryTab
            EventBus.post(BookStoreDataUpdateEvent("LiteNewCategoryTab"))
        }
        // Each key is stored as a string via optString, so nested objects or arrays are stored as
        // their JSON text. One OperateSwitchEvent follows after all keys.
        val appConfigJson = result[ACTION_APP_CONFIG] as JSONObject?
        if (null != appConfigJson) {
            val iterator = appConfigJson.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                PreferenceConfigStore.putValue(key, appConfigJson.optString(key))
            }
            EventBus.post(OperateSwitchEvent())
        }
        isUserFreeState = result[ACTION_USER_FREE_STATE] as Boolean? ?: false
        // Unchecked cast: first is the notice config and second is the whole config.
        val wbSecondFloorAdAndNoticeDatas = result[ACTION_WELFARE_LOGIN_CONFIG] as Pair<LoginOperateData, LoginOperateData>?
        if (null != wbSecondFloorAdAndNoticeDatas) {
            noticeConfig = wbSecondFloorAdAndNoticeDatas.first
            wholeConfig = wbSecondFloorAdAndNoticeDatas.second
        }
    }

    internal fun bookStoreTabResult(result: Result, isDynamicNewBookstoreTab: Boolean = false) {
        val newBookStoreTab = result[ACTION_BOOKSTORE_TAB_INFO] as BookStoreTabInfo?
        if (newBookStoreTab != null && lastBookStoreTabInfo != newBookStoreTab) {
            lastBookStoreTabInfo = newBookStoreTab
            // Only non-dynamic updates clear every tab's default selection when personalized
            // recommendation is off; dynamic refreshes keep the server's choice.
            if (!isDynamicNewBookstoreTab) {
                val personlizedRepository = PersonalizedRepository.create()
                if (!personlizedRepository.isContentRecomOpen) {
                    // 关闭个性化内容推荐，重置Tab定位到第零个，冷启动时使用
                    Log.d(TAG, "bookStoreTabResult: 冷启动时未开启个性化内容推荐，故重置书城Tab定位到第零个")
                    lastBookStoreTabInfo?.tabInfos?.forEach { item ->
                        item.isDefaultSelected = false
                    }
                }
            }
            EventBus.post(BookStoreDataUpdateEvent("LiteNewBookstoreTab"))
        }
    }

    internal fun otherResult(result: Result) {
        personalItemDatas = result[ACTION_PERSONAL_LIST_INFO] as List<PersonalItem>?
        if (personalItemDatas == null) {
            val json = CommonUtils.readAssetAsString(AppContextHolder.getApplication(),
                    "preset/personal/listdata.json")
            try {
                // json!! sits inside the try, so a missing asset, like a parse failure, is
                // swallowed and leaves the list null.
                personalItemDatas = PersonalParser().parse(JSONObject(json!!))
            } catch (e: Exception) {
            }
        }
        freeAdAdPlaceHolder = result[ACTION_READER_AD_PLACEHOLDER] as FreeAdAdPlaceHolder?
        val imageUrl: String? = freeAdAdPlaceHolder?.imageUrl
        // Preloads the image only when the loader has no bitmap for that URL; the listener ignores
        // the outcome.
        if (!imageUrl.isNullOrEmpty() && ImageLoader.getInstance()
                        .getBitmap(imageUrl) == null) {
            ImageLoader.getInstance().load(imageUrl, OnLoadImageListener { _, _ -> })
        }

        freeAdBannerAdPlaceHolder = result[ACTION_READER_BANNER_PLACEHOLDER] as FreeAdBannerAdPlaceHolder?
        val imageBannerUrl: String? = freeAdBannerAdPlaceHolder?.imageUrl
        if (!imageBannerUrl.isNullOrEmpty() && ImageLoader.getInstance()
                        .getBitmap(imageBannerUrl) == null) {
            ImageLoader.getInstance().load(imageBannerUrl, OnLoadImageListener { _, _ -> })
        }
    }

    internal fun mainsResult(result: Result) {
        result.get<UpdateInfo>(ACTION_UPGRADE)?.let {
            UpdateChecker.getInstance().setUpdateInfo(it)
        }
        result.get<DialogFatigue>(ACTION_DIALOG_CONFIG)?.let {
            // A closeBtnType of 0 or less keeps the current position; 1 passes true and any other
            // positive value passes false.
            if (it.closeBtnType > 0) {
                DialogUtils.setCloseBtnPosition(it.closeBtnType == 1)
            }
            DialogUtils.setDialogInterval(it.noticeInterval)
            fatigueConfig = it.fatigueList
        }
        result[ACTION_DIALOG]?.let {
            // A new ArrayList copy is handed to the dialog manager.
            DialogDataManager.instance.updateDialogData(ArrayList(it))
        }
        // Posted on every call, even when the result had no dialog data.
        EventBus.post(DialogDataRefreshEvent())
    }

    /**
     * Example: the first call stores the time and returns false; a call 3000 ms later returns true
     * and leaves the timestamp alone; a call 5001 ms after the first returns false and resets it.
     * A gap of exactly 5000 ms still counts as too fast. The time is recorded before any request
     * result arrives.
     */
    private fun isRequestTooFast(): Boolean {
        if (lastRequestTime == 0L) {
            lastRequestTime = System.currentTimeMillis()
            return false
        }
        val current = System.currentTimeMillis()
        if (current - lastRequestTime > REQUEST_INTERVAL) {
            lastRequestTime = current
            return false
        }
        return true
    }

    /**
     * Getters build a new list on each access; mainParsers also builds a new RequestUpgrade, so
     * the upgrade mode is read again each time.
     */
    private val baseParsers: List<Request<*>>
        get() = listOf(
                REQUEST_SQLITE_BS_RECOMMEND_BOOK,
                REQUEST_AD_INFO,
                REQUEST_TAB,
                REQUEST_CHANNEL_BOOKS,
                REQUEST_BOOK_STORE_TAB_INFO,
                REQUEST_CATEGORY_TAB_INFO,
                REQUEST_APP_CONFIG)

    /**
     * Used only by bookStoreTabRefresh.
     */
    private val bookStoreTabInfoParsers: List<Request<BookStoreTabInfo>>
        get() = listOf(REQUEST_BOOK_STORE_TAB_INFO)

    private val mainParsers: List<Request<*>>
        get() = listOf(
                RequestUpgrade(CommonParams.getUpgradeMode() == 1),
                REQUEST_DIALOG_CONFIG,
                REQUEST_DIALOG)

    private val otherParsers: List<Request<*>>
        get() = listOf(
                REQUEST_READER_AD_PLACEHOLDER,
                REQUEST_READER_BANNER_PLACEHOLDER)
}
