/*
 * Runs online listen-book playback on top of the shared audio player presenter. It fetches speech
 * audio for the current chapter through OnlineVoiceDataModel, hands it to the player, and mirrors
 * progress onto an optional PlayerController. init(intent) must succeed before most members are
 * used, because they read the lateinit book data. Each audio request carries an inner
 * DataCallback, which turns fetched data into a VoiceDownloadInfo and picks its start percent.
 * Chapter moves, seeks, speaker changes and bookmarks are driven by mCurrentChapterIndex and the
 * book's catalog list. Listening time goes both to a read-time manager and, through companion
 * state, to a tracker event.
 */
package com.norveza.controller.voiceonline.presenter

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bravadex.android.audio.VoiceServiceManager
import com.bravadex.android.audio.aidl.OnSpeakerDownloadListener
import com.bravadex.android.audio.bean.SpeakerInfo
import com.bravadex.android.audio.bean.VoiceDownloadInfo
import com.bravadex.android.audio.bean.VoiceProgressBean
import com.bravadex.android.audio.presenter.AudioPlayerPresenter
import com.bravadex.android.readsdk.bean.Bookmark
import com.bravadex.android.utils.CommonUtils
import com.bravadex.android.utils.NetworkUtils
import com.bravadex.android.utils.WeakProxyFactory
import com.bravadex.android.utils.event.bus.EventBus
import com.bravadex.android.utils.task.Task
import com.bravadex.android.utils.task.TaskManager
import com.bravadex.android.utils.task.TaskResult
import com.norveza.ListenBookController
import com.norveza.account2.AccountManagerProvider
import com.norveza.account2.AccountChangeListener
import com.norveza.account2.AccountUtil
import com.norveza.analytics.TrackerIds
import com.norveza.analytics.TrackerManager
import com.norveza.android.reader.bean.CatalogInfo
import com.norveza.android.reader.bean.NovelPayInfo
import com.norveza.android.reader.bean.OnlineChapterInfo
import com.norveza.android.reader.bean.ReadBookInfo
import com.norveza.android.reader.book.BookInfoAdapter
import com.norveza.android.reader.book.CatalogBottomBarStatus
import com.norveza.android.reader.listener.ReadViewListener
import com.norveza.base.toast.ToastHelper
import com.norveza.base.readtime.BookReadTimeManager
import com.norveza.bean.ListenBookInfo
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager
import com.norveza.bookshelf.bookmark.model.BookshelfEvent
import com.norveza.cache.CacheHelper
import com.norveza.common.utils.BookContentUtils
import com.norveza.controller.voiceonline.OnlineVoiceUtils
import com.norveza.controller.voiceonline.R
import com.norveza.controller.voiceonline.model.OnlineVoiceData
import com.norveza.controller.voiceonline.model.OnlineVoiceDataModel
import com.norveza.controller.voiceonline.service.OnlineVoicePlayerService
import com.norveza.database.dao.impl.BookCatalogDataHelper
import com.norveza.database.dao.impl.CatalogChangerListener
import com.norveza.database.model.BookMarkInfo
import com.norveza.database.model.DbUserInfo
import com.norveza.reader.update.BookUpdateResult
import com.norveza.reader.update.WalletChangeChecker
import com.norveza.support.global.AppLog
import com.norveza.support.global.app.ActivityStack
import com.norveza.support.global.app.AppContextHolder
import com.norveza.view.ListenBookFloatManager
import com.norveza.view.PlayerController
import com.norveza.view.PlayerView
import com.norveza.y4.BookOpener
import com.norveza.y4.ReaderDataConverter
import com.norveza.y4.NorvezaReadDataListener
import com.norveza.y4.pay.BookPayInfo
import com.norveza.y4.pay.ReadPayListener

/**
 * 播放和业务管理
 */
class OnlineVoicePresenter(context: Context): AudioPlayerPresenter(context),
    ListenBookController, AccountChangeListener {

    /**
     * These two fields live in the companion, so one listening-time span is shared by every
     * presenter instance. utStatistics sets them when a span opens and zeroes them when the span's
     * event is sent.
     */
    companion object {
        private var startTime = 0L
        private var isStatisticsRunning = false
    }

    /**
     * Non-null only between initBroadcast and unregisterFloatBroadcast. Both methods check it, so
     * repeated calls neither register twice nor unregister twice.
     */
    private var mBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Nullable: updateChapterInfoView, clearViewProgress and most of updateProgressView skip
     * quietly without a view. backward, forward, trackProgress, onStopTrack and switchPlayState
     * dereference it with !!, so they need a view attached.
     */
    var mPlayView: PlayerController? = null
    /**
     * Assigned only by init(intent). getBookData and statisticsListeningTime check isInitialized
     * first; the other members read it directly and throw if init returned before assigning it.
     */
    lateinit var mBookData: ReadBookInfo
    /**
     * Position in mBookData.catalogInfoList of the chapter being played. It is -1 until init
     * clamps it to at least 0, and setCurrentChapterIndex keeps it in step with the book data's
     * own index.
     */
    private var mCurrentChapterIndex = -1
    var mVoiceDataModel: OnlineVoiceDataModel
    /**
     * Becomes true only once init has found a current chapter; saveBookMark does nothing until
     * then.
     */
    var mInitSuccess = false
    /**
     * True from trackProgress until onStopTrack. While it is set, player-driven progress updates
     * leave the labels and slider alone, so they don't overwrite the position the user is dragging
     * to.
     */
    private var mIsTracking = false
    /**
     * Set by DataCallback.onFailed and cleared by init and by handleAudioData. switchPlayState
     * uses it to turn a play tap into a reload.
     */
    var mIsChapterLoadError = false
    private var mOnlineVoicePlayCallback: OnlineVoicePresenterListener
    /**
     * Current position and buffered length, as last set by updateProgressView, backward or
     * forward. They are the base for seek steps and are in the units getMillTimeStr formats.
     */
    private var mCurrentProgress = 0L
    private var mTotalProgress = 0L
    /**
     * Created on the first catalog task and quit in onDestroy.
     */
    private var mCatalogTaskManager: TaskManager? = null
    var mContext: Context? = null

    /**
     * Registered in init and unregistered in onDestroy; its callback body is empty, so catalog
     * change events have no effect here.
     */
    private var mCatalogChangerListener: CatalogChangerListener =  object  : CatalogChangerListener {
        override fun onCatalogChanger(userId: String?, bookId: String?, sourceId: String?, b:Boolean) {
        }
    }

    /**
     * The audio service is set up before the model and the listener wrapping this presenter are
     * created, and that listener is then installed on the base presenter. closeVoice(false) is
     * called on the shared voice service manager before any audio is requested.
     */
    init {
        mContext = context
        initAudioService()
        mVoiceDataModel = OnlineVoiceDataModel()
        mOnlineVoicePlayCallback = OnlineVoicePresenterListener(this)
        setAudioPlayerPresenterListener(mOnlineVoicePlayCallback)
        VoiceServiceManager.getInstance().closeVoice(false)
    }

    /**
     * Refreshes the title at once, so a newly attached view shows the chapter name. It reads
     * mBookData and so must follow init.
     */
    fun setPlayerView(playView: PlayerController?) {
        mPlayView = playView
        updateChapterInfoView()
    }

    /**
     * Falls back to the book name when the catalog is empty and there is no current chapter.
     */
    private fun updateChapterInfoView() {
        val currentChapter = currentChapter
        val chapterName = currentChapter?.chapterName ?: mBookData.bookName
        mPlayView?.setMiddleTitle(chapterName)
    }

    fun initSuccess(): Boolean {
        return mInitSuccess
    }

    /**
     * 当前的书籍数据，尚未初始化时返回 null
     */
    fun getBookData(): ReadBookInfo? {
        return if((::mBookData.isInitialized)) mBookData else null
    }

    /**
     * 当前正在缓存或正在播放的数据
     */
    fun getPlayingData(): VoiceDownloadInfo {
        return mAudioData
    }

    /**
     * Loads the catalog in two chained tasks. A worker-thread task reads every catalog row for the
     * book's user, book and source ids and keeps only rows with chapterState 1. A UI-thread task
     * then installs the converted list on the book data. The book data is captured once, before
     * the tasks are queued.
     */
    private fun getNorvezaCatalogTask() {
        if (mCatalogTaskManager == null) {
            mCatalogTaskManager = TaskManager(
                CommonUtils.addThreadPrefix("online_voice_request_catalog_list"), false
            )
        }
        val bookData = getBookData()
        mCatalogTaskManager!!.addTask(object : Task(Task.RunningStatus.WORK_THREAD) {
            override fun onExecute(operation: TaskResult): TaskResult {
                val userId = bookData?.userId
                val bookId = bookData?.bookId
                val sourceId = bookData?.sourceId
                val allCatalog = BookCatalogDataHelper.getInstance().getAllCatalog(
                    userId,
                    bookId,
                    sourceId,
                    true
                )
                // When the database returns nothing, no result is set, and the UI task leaves the
                // existing catalog untouched.
                if (!allCatalog.isNullOrEmpty()) {
                    val list2 = java.util.ArrayList<CatalogInfo>()
                    for (item in allCatalog) {
                        // 只保留状态为 1 的章节
                        if (item.chapterState == 1) {
                            val catalogInfo = ReaderDataConverter.toReaderChapter(item)
                            list2.add(catalogInfo)
                        }
                    }
                    // The list is stored as a single result, which the UI task reads as
                    // results[0]. If no row has state 1, an empty list is still stored and then
                    // installed.
                    operation.setResults(list2)
                }
                return operation
            }
        }).addTask(object : Task(Task.RunningStatus.UI_THREAD) {
            override fun onExecute(operation: TaskResult): TaskResult {
                val results = operation.getResults()
                if (results != null && results.isNotEmpty()) {
                    val chapterInfos = results[0] as java.util.ArrayList<CatalogInfo?>
                    bookData?.setCatalogInfoList(chapterInfos)
                }
                return operation
            }
        }).execute()
    }

    /**
     * Needs book data cached under "ext_book_info"; it is removed on read, so a second call
     * without a new put returns false. checkPlayingWhenClose puts the same key. If the intent
     * carries a parcel under that key, the parcel becomes the book data, but its chapter index,
     * chapter maps and catalog list are copied from the cached object. Returns false when the
     * cache is empty or the catalog has no current chapter. Otherwise it registers its listeners
     * and returns the audio request's result.
     */
    fun init(intent: Intent?): Boolean {
        var tempBookData = CacheHelper.getAndRemove("ext_book_info") as? ReadBookInfo
        tempBookData ?: return  false

        val bookData = intent?.getParcelableExtra<ReadBookInfo>("ext_book_info")
        bookData?.let {
            it.setCurrentChapterIndex(tempBookData!!.currentChapterIndex)
            it.setChapterInfoMap(tempBookData!!.chapterInfoMap)
            it.setChapterKeyInfoMap(tempBookData!!.chapterKeyInfoMap)
            it.setCatalogInfoList(tempBookData!!.catalogInfoList)
            tempBookData = it
        }
        mBookData = tempBookData!!
        mIsChapterLoadError = false
        mCurrentChapterIndex = mBookData.currentChapterIndex
        // A negative saved index is clamped, so currentChapter reads the first chapter.
        if (mCurrentChapterIndex < 0) {
            mCurrentChapterIndex = 0
        }
        val currentChapter = currentChapter
        currentChapter ?: return false
        mInitSuccess = true
        AccountManagerProvider.getInstance().addAccountListener(this)
        // Reapplies the speed stored in OnlineVoiceUtils; the changeSpeed override writes it back
        // to storage.
        val speed = OnlineVoiceUtils.getSpeed()
        changeSpeed(speed)
        initBroadcast()
        BookCatalogDataHelper.getInstance().registerCataLogListener(mCatalogChangerListener)
        // Neither reset nor auto. When the book has saved progress, the start percent is offset /
        // word count: offset 1500 in a 3000-word chapter gives 0.5, and a word count of 0 or less
        // gives 0. Without saved progress the percent stays null, and handleAudioData falls back
        // to getInitPercent.
        val callback = DataCallback(false, false)
        if (mBookData.progressData != null) {
            // 处理刚进入页面默认就有的进度值设置
            var chapterWordCount = currentChapter.wordCount
            if (chapterWordCount <= 0) {
                callback.setInitPercent(0f)
            } else {
                callback.setInitPercent(mBookData.progressData.offset.toFloat() / chapterWordCount)
            }
        }
        // Only this path asks the model to load the global cache.
        return requestChapterAudio(true, false, callback)
    }

    /**
     * The null check makes repeated calls register only once. If mContext is null, the receiver
     * object is still kept but never registered.
     */
    private fun initBroadcast() {
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver  = FloatClickReceiver()
            val filter = IntentFilter()
            filter.addAction("audio_float_view_action_close")
            filter.addAction("audio_float_view_action_play")
            filter.addAction("audio_float_view_action_enter_page")
            mContext?.let { mContext ->
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver!!, filter)
            }
        }
    }

    /**
     * 加载当前章节的音频
     */
    fun loadChapterAudio(forceRemote: Boolean, resetProgress: Boolean, auto: Boolean): Boolean {
        // Same as requestChapterAudio without the global cache; forceRemote, resetProgress and
        // auto go straight into the request and its DataCallback.
        return requestChapterAudio(false, forceRemote,
            DataCallback(resetProgress, auto))
    }

    /**
     * Shows loading, then asks the model for the current chapter with the speaker resolved by
     * OnlineVoiceUtils.getSpeaker from the first speaker. The outcome reaches the player only
     * through dataCallback; the returned true says nothing about success.
     */
    fun requestChapterAudio(loadGlobalCache: Boolean, forceRemote: Boolean, dataCallback: IDataCallback): Boolean {
        mPlayView?.showLoading()
        mVoiceDataModel.fetchSpeechData(mBookData,
            currentChapter, OnlineVoiceUtils.getSpeaker(getFirstSpeaker()),
            forceRemote, loadGlobalCache, dataCallback)
        return true
    }

    fun loadRemoteChapterAudio(resetProgress: Boolean, auto: Boolean): Boolean {
        return loadChapterAudio(true, resetProgress, auto)
    }

    /**
     * When autoNext is set and the audio needs buying, playback is ended instead of advancing.
     * While isAudioNeedBuy returns false, every call goes to the base method.
     */
    override fun loadNextChapter(autoNext: Boolean) {
        if (autoNext && isAudioNeedBuy()) {
            onChapterPlayEnd()
            return
        }
        super.loadNextChapter(autoNext)
    }

    /**
     * One instance per request. resetProgress forces a start at 0, autoRequest selects the
     * onSuccess branch, and mAutoPlay, true by default, is copied from the playing state when the
     * speaker changes.
     */
    inner class DataCallback(resetProgress: Boolean, autoRequest: Boolean) : IDataCallback {

        private var mNeedResetProgress = resetProgress

        private var mAutoRequest = autoRequest

        private var mAutoPlay = true

        fun setAutoPlay(autoPlay: Boolean) {
            mAutoPlay = autoPlay
        }

        private var mInitPercent: Float? = null

        fun setInitPercent(initPercent: Float) {
            mInitPercent = initPercent
        }

        /**
         * A null size or duration becomes 0. Image URL, book name and chapter name come from the
         * presenter's state when the callback runs, not when the request was made. In the non-auto
         * branch where purchase is needed, handleAudioData is not called, so the player keeps its
         * previous data.
         */
        override fun onSuccess(onlineVoiceData: OnlineVoiceData) {
            val audioData = VoiceDownloadInfo()
            audioData.setFileSize(onlineVoiceData.mBagSize ?: 0L)
            audioData.setBizId(onlineVoiceData.mBookId)
            audioData.setChapterId(onlineVoiceData.mChapterId)
            audioData.setAudioUrl(onlineVoiceData.mAudioUrl)
            audioData.duration = onlineVoiceData.mDuration ?: 0L

            audioData.setImageUrl(mBookData.imageUrl)
            audioData.setBookName(mBookData.bookName)
            audioData.setChapterName(currentChapter?.chapterName)
            audioData.setType(onlineVoiceData.mType)

            val audioNeedBuy = isAudioDataNeedBuy(audioData)
            if (!mAutoRequest && audioNeedBuy) {
                // 检测购买的情况
                if (checkPayStateChanged(audioData)) {
                    return
                }
            } else {
                handleAudioData(audioNeedBuy, audioData, mAutoRequest)
            }
        }

        private fun checkPayStateChanged(audioData: VoiceDownloadInfo): Boolean {
            // 目前不处理支付状态的变化，始终返回 false
            val catalogInfoList = mBookData.catalogInfoList
            if (catalogInfoList != null && catalogInfoList.size > mCurrentChapterIndex && mCurrentChapterIndex < 0) {
            }
            return false
        }

        /**
         * Needing purchase also forces a reset. An explicit init percent wins, as set by init or
         * changeSpeaker; otherwise a reset gives 0; otherwise getInitPercent decides. For example,
         * a speaker change made at 0.4 resumes at 0.4.
         */
        private fun handleAudioData(
            audioNeedBuy: Boolean,
            audioData: VoiceDownloadInfo,
            autoRequest: Boolean
        ) {
            mNeedResetProgress = mNeedResetProgress || audioNeedBuy

            AppLog.debug(AudioPlayerPresenter.TAG, "audioData: $audioData")

            val initPercent: Float = if (mInitPercent == null) {
                if (mNeedResetProgress) 0f else getInitPercent(audioData)
            } else {
                mInitPercent!!
            }
            setAudioData(audioData, initPercent, mAutoPlay)
            mIsChapterLoadError = false
        }

        /**
         * Sets the error flag so the next switchPlayState reloads, and passes the fixed value 1 to
         * both view methods. The toast shows msg, or the generic network-error string when msg is
         * empty.
         */
        override fun onFailed(reason: Int, msg: String) {
            mIsChapterLoadError = true
            mPlayView?.onStateChanged(1)
            // 加载失败，重置播放状态
            mPlayView?.setPlayState(1)
            if (TextUtils.isEmpty(msg)) {
                ToastHelper.showShortToast(AppContextHolder.getContext().getString(R.string.net_error))
            } else {
                ToastHelper.showShortToast(msg)
            }
        }
    }

    /**
     * super runs first, then the listeners, task manager and timer are released. The receiver is
     * unregistered before mContext is nulled, because unregisterFloatBroadcast needs the context;
     * the other order would leave the receiver registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        AccountManagerProvider.getInstance().removeAccountListener(this)
        BookCatalogDataHelper.getInstance().unRegisterCataLogListener(mCatalogChangerListener)
        mCatalogTaskManager?.quit()
        mOnlineVoicePlayCallback.stopTimer()
        mPlayView = null
        clearSpDataTime(0)
        unregisterFloatBroadcast()
        mContext = null
    }

    /**
     * Only a remaining time of 0 resets the stored timer id to 0; any other value leaves it as it
     * is.
     */
    fun clearSpDataTime(remainTime: Int) {
        // 时间用完了
        if (remainTime == 0) {
            OnlineVoiceUtils.setTimeId(0)
        }
    }

    /**
     * Without a context nothing is unregistered, but the reference is dropped either way.
     */
    private fun unregisterFloatBroadcast() {
        if (mBroadcastReceiver != null) {
            mContext?.let { mContext ->
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver!!)
            }
            mBroadcastReceiver = null
        }
    }

    /**
     * When the new data has the same book and chapter as the loaded data, playback resumes at the
     * current percent. Otherwise the start comes from saved progress, but only when the catalog
     * holds the current index and the new chapter id matches the current chapter: offset 600 in a
     * 2400-word chapter gives 0.25. Every other case gives 0.
     */
    override fun getInitPercent(audioData: VoiceDownloadInfo?): Float {
        if (mAudioData != null && audioData != null) {
            if (TextUtils.equals(mAudioData.bizId, audioData.bizId)
                && TextUtils.equals(mAudioData.getChapterId(), audioData.getChapterId())
            ) {
                return getCurPercent()
            }
        }
        if (currentChapter == null) {
            return 0f
        }
        val currentChapterIndex = getCurrentChapterIndex()
        if (!mBookData.isCatalogEmpty()
            && currentChapterIndex < mBookData.catalogInfoList.size
        ) {
            audioData?.let {
                if (!TextUtils.equals(
                        audioData.getChapterId(),
                        currentChapter?.getChapterId()
                    )
                ) {
                    return 0f
                }
            }
            val chapterInfo = mBookData.catalogInfoList[currentChapterIndex]
            val chapterWordCount = chapterInfo.wordCount
            if (chapterWordCount <= 0) {
                return 0f
            }
            return if (mBookData.progressData != null) {
                mBookData.progressData.offset.toFloat() / chapterWordCount
            } else 0f
        }
        return 0f
    }

    /**
     * Reports 0 while purchase is needed, so bookmarks and resume points don't carry a position
     * into unpaid audio.
     */
    override fun getCurPercent(): Float {
        if (isAudioNeedBuy()) {
            return 0f
        }
        return super.getCurPercent()
    }

    /**
     * Saves the listening position as a bookmark. Example: 10 chapters, index 3, percent 0.5, 2000
     * words gives a chapter offset of 1000 and a whole-book progress of 3/10 + 0.1 × 0.5 = 0.35. A
     * one-chapter book gives just the percent. The result is clamped to 0–1. History is always
     * written; the shelf only when the book is already bookmarked or add is true, which also posts
     * a BookshelfEvent.
     */
    fun saveBookMark(add: Boolean) {
        if (!mInitSuccess) {
            return
        }
        val curPercent = getCurPercent()
        val bookBridge = BookInfoAdapter.adapt(mBookData)
        var chapterOffset = 0
        val catalogWholeProgress: Float = if (!mBookData.isCatalogEmpty() && currentChapter != null) {
            val catalogInfoList = mBookData.catalogInfoList
            val currentChapterIndex = getCurrentChapterIndex()
            if (currentChapterIndex >= 0 && currentChapterIndex < catalogInfoList.size) {
                val chapterInfo = catalogInfoList[currentChapterIndex]
                chapterOffset = (chapterInfo.wordCount * curPercent).toInt()
                val allSize = mBookData.catalogInfoList.size
                var wholeProgress = 0f
                if (allSize <= 1) {
                    wholeProgress = 0f
                } else {
                    wholeProgress = currentChapterIndex * 1f / allSize
                }
                if (currentChapterIndex >= 0 && allSize > 0) {
                    wholeProgress += 1f / allSize * 1f * curPercent
                }
                if (wholeProgress > 1f) {
                    1f
                } else if (wholeProgress < 0f)  0f else  wholeProgress

            } else {
                0F
            }
        } else {
            0F
        }
        // The first Bookmark argument is the fixed value 1; the other two are the chapter index
        // and the word offset computed above.
        val bookMark = Bookmark("1".toInt(), getCurrentChapterIndex(), chapterOffset)
        BookContentUtils.saveBookmarkToHistory(bookBridge, bookMark, catalogWholeProgress, 1)
        // The bridge's bookCover value is used as the key for the shelf lookup.
        val bookId: String = bookBridge.bookCover
        if (checkBookMarkAdded(bookId) || add) {
            BookContentUtils.saveBookmarkToShelf(bookBridge, bookMark, catalogWholeProgress, 1)
            val event = BookshelfEvent()
            event.scrollEndBook = true
            EventBus.post(event)
        }
    }

    /**
     * 检测是否已经添加了书签
     */
    fun checkBookMarkAdded(bookId: String): Boolean {
        val bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, 1)
        return bookMarkInfo != null
    }

    /**
     * Treats getPosition as the buffered length and getDuration as the current position, clamping
     * position to length: 90,000 against 60,000 shows 60,000. The slider value is round(position ×
     * max / length), so 30,000 of 120,000 with max 1000 gives 250. During a drag only tracking
     * calls get through, and those skip setProgress. While purchase is needed, it shows zero and
     * duration × 1000 instead.
     */
    fun updateProgressView(progressBean: VoiceProgressBean, fromTracking:Boolean) {
        mPlayView ?: return
        if (isAudioNeedBuy()) {
            val millTimeStr = getMillTimeStr(mAudioData.duration * 1000)
            mPlayView!!.onSpeakerSelected(getMillTimeStr(0), millTimeStr)
            return
        }
        if (!mIsTracking || fromTracking) {
            var duration = progressBean.getDuration()
            val cacheDuration = progressBean.getPosition()
            if (duration > cacheDuration) {
                duration = cacheDuration
            }
            val cacheDurationStr = getMillTimeStr(cacheDuration)
            val curDurationStr = getMillTimeStr(duration)
            mCurrentProgress = duration
            mTotalProgress = cacheDuration
            mPlayView!!.onSpeakerSelected(
                curDurationStr,
                cacheDurationStr
            )
            if (!fromTracking) {
                val progress = Math.round(duration.toFloat() * mPlayView!!.seekBarMax / cacheDuration)
                mPlayView!!.setProgress(progress)
            }
        }
    }

    /**
     * Stores the speed before applying it, so init can restore it later.
     */
    override fun changeSpeed(speed: Float) {
        OnlineVoiceUtils.setSpeed(speed)
        super.changeSpeed(speed)
    }

    // 快退
    fun backward() {
        // Acts only when a length is known. It steps back by PlayerView.seekStepMs, stops at 0,
        // refreshes the labels and seeks by fraction. At 50,000 of 100,000 it seeks to (50,000 −
        // step) / 100,000.
        if (mTotalProgress > 0) {
            mCurrentProgress -= PlayerView.seekStepMs
            if (mCurrentProgress < 0) {
                mCurrentProgress = 0
            }
            val cacheDurationStr =  getMillTimeStr(mTotalProgress)
            val curDurationStr =  getMillTimeStr(mCurrentProgress)
            mPlayView!!.onSpeakerSelected(
                curDurationStr,
                cacheDurationStr
            )
            seekTo(mCurrentProgress * 1f / mTotalProgress)
        }
    }

    // 快进
    fun forward() {
        // Mirror of backward: it steps forward and is capped at mTotalProgress, so the fraction
        // passed to seekTo never exceeds 1.
        if (mTotalProgress > 0) {
            mCurrentProgress += PlayerView.seekStepMs
            if (mCurrentProgress > mTotalProgress) {
                mCurrentProgress  = mTotalProgress
            }
            val cacheDurationStr = getMillTimeStr(mTotalProgress)
            val curDurationStr = getMillTimeStr(mCurrentProgress)
            mPlayView!!.onSpeakerSelected(
                curDurationStr,
                cacheDurationStr
            )
            seekTo(mCurrentProgress * 1f / mTotalProgress)
        }
    }

    /**
     * False for an empty catalog; otherwise true when there is no current chapter or the index is
     * 0 or below. isLastChapter compares against size − 1 in the same way.
     */
    override fun isFirstChapter(): Boolean {
        val catalogInfoList = mBookData.catalogInfoList
        return (!catalogInfoList.isNullOrEmpty() && (currentChapter == null
                || getCurrentChapterIndex() <= 0))
    }

    override fun isLastChapter(): Boolean {
        val catalogInfoList = mBookData.catalogInfoList
        return (!catalogInfoList.isNullOrEmpty() && (currentChapter == null
                || getCurrentChapterIndex() >= catalogInfoList.size - 1))
    }

    override fun getCurrentChapterIndex(): Int {
        return mCurrentChapterIndex
    }

    override fun changeAudioSpeed(speed: Float) {
        changeSpeed(speed)
    }

    override fun changeAudioSpeaker(speakerId: String) {
        changeSpeaker(speakerId)
    }

    /**
     * Passes autoNext false, so loadNextChapter's purchase check does not apply to a manual next.
     */
    override fun onNextChapter() {
        loadNextChapter(false)
    }

    override fun onPreChapter() {
        loadPrvChapter()
    }

    override fun addBookMarkInfo() {
        saveBookMark(true)
    }

    /**
     * Opens the reader at the listening position. Without a shelf bookmark, one is built from the
     * listen info and the current chapter, with fixed bookType 9 and offsetType "1"; with no
     * current chapter either, null is passed on. bookReadByte is percent × word count, for example
     * 0.3 × 5000 = 1500. An existing bookmark gets the current chapter and offset.
     */
    override fun gotoReaderPage(cBookInfo: ListenBookInfo?) {
        cBookInfo ?: return
        var bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(cBookInfo.bookId, 1)
        if (bookMarkInfo == null) {
            // 没有获取到书签，用当前正在听书的书籍数据封装
            val currentChapter = currentChapter
            if (currentChapter != null) {
                bookMarkInfo = BookMarkInfo()
                bookMarkInfo.userId = AccountUtil.getCurrentUserId()
                bookMarkInfo.bookId = cBookInfo.bookId
                bookMarkInfo.chapterId = currentChapter.getChapterId()
                bookMarkInfo.chapterName = currentChapter.chapterName
                bookMarkInfo.bookName = cBookInfo.bookName
                bookMarkInfo.bookType = 9
                bookMarkInfo.bookCoverImgUrl = cBookInfo.getCoverUrl()
                bookMarkInfo.bookClass = cBookInfo.getTopClass()
                bookMarkInfo.format = "${cBookInfo.getFormat()}"
                bookMarkInfo.offsetType = "1"
                bookMarkInfo.percent = 0f
                bookMarkInfo.bookReadByte = (getCurPercent() * currentChapter.wordCount).toInt()
            }
        } else {
            // 读取出音频当前最新的进度，传递出去
            val currentChapter = currentChapter
            if (currentChapter != null) {
                bookMarkInfo.chapterId = currentChapter.getChapterId()
                bookMarkInfo.chapterName = currentChapter.chapterName
                bookMarkInfo.bookReadByte = (getCurPercent() * currentChapter.wordCount).toInt()
                bookMarkInfo.offsetType = "1"
            }
        }
        AppLog.info("OnlineVoicePresenter", "bookMarkInfo = ${bookMarkInfo}")
        BookOpener.openBook(mContext as Activity?, bookMarkInfo, -1)
    }

    /**
     * Turns a slider value into a position within the buffered length: 300 of 1000 over 80,000
     * gives 24,000. The position is set on the bean from getCurProgressBean, the view is updated
     * with fromTracking true so the slider is left alone, and the listener refreshes the buffer
     * display.
     */
    override fun trackProgress(progress: Int) {
        mIsTracking = true
        val curProgressBean = getCurProgressBean()
        curProgressBean?.let {
            val cachePos = it.getPosition()
            val curProgress = progress * 1.0f / mPlayView!!.seekBarMax * cachePos
            it.setDuration(curProgress.toLong())
            updateProgressView(curProgressBean, true)
            mOnlineVoicePlayCallback.onRefreshBufferProgress(it)
        }
    }

    /**
     * Stops the listener's timer for the whole drag; onStopTrack seeks to the slider fraction and
     * then clears the tracking flag.
     */
    override fun onStartTrack() {
        mOnlineVoicePlayCallback.stopTimer()
    }

    override fun onStopTrack() {
        val progress = mPlayView!!.seekBarProgress * 1.0f
        val seekBarMax = mPlayView!!.seekBarMax
        val percent = progress / seekBarMax
        seekTo(percent)
        mIsTracking = false
    }

    /**
     * Starting a countdown clears the stored timer id to 0; stopCountDownTime stores the given id
     * instead.
     */
    override fun startCountDownTime(id: Int, time: Int) {
        startCountDownRunnable(id, time)
        OnlineVoiceUtils.setTimeId(0)
    }

    override fun stopCountDownTime(id: Int, stop: Boolean) {
        stopTimeRunnable(id, stop)
        OnlineVoiceUtils.setTimeId(id)
    }

    /**
     * Does nothing when already on that chapter. Otherwise it calls the base next() and then loads
     * the chapter, clearing the view's progress only when loadChapter accepts it.
     */
    override fun jumpSpecificChapter(chapterIndexParam: Int) {
        if (currentChapter != null && getCurrentChapterIndex() == chapterIndexParam) {
            return
        }
        next()
        if (loadChapter(chapterIndexParam, false)) {
            // 需要重置声音播放进度
            clearViewProgress()
        }
    }

    /**
     * Zeroes both slider bars and sets both time labels to getMillTimeStr(0).
     */
    fun clearViewProgress() {
        mPlayView?.let {
            it.setProgress(0)
            it.setSecondaryProgress(0)
            it.onSpeakerSelected(getMillTimeStr(0L), getMillTimeStr(0L))
        }
    }

    /**
     * Rejects an index at or past the catalog size. The same index without force returns false;
     * the same index with force reloads from remote and keeps progress; a new index resets
     * progress. The index is stored before the request, so the callback's chapter name and percent
     * refer to the new chapter.
     */
    fun loadChapter(chapterIndexParam: Int, force: Boolean): Boolean {
        if (!mBookData.isCatalogEmpty()
            && chapterIndexParam < mBookData.catalogInfoList.size
        ) {
            var resetProgress = true
            if (currentChapter != null) {
                val indexParam = getCurrentChapterIndex()
                if (chapterIndexParam == indexParam && !force) {
                    return false
                }
                if (chapterIndexParam == indexParam) {
                    resetProgress = false
                }
            }
            setCurrentChapterIndex(chapterIndexParam)
            updateChapterInfoView()
            return loadChapterAudio(force, resetProgress, false)
        }
        return false
    }

    /**
     * Keeps the book data's own index in step, so anything later reading
     * mBookData.currentChapterIndex, such as the cached data handed to the service, sees the new
     * chapter.
     */
    private fun setCurrentChapterIndex(chapterIndexParam: Int) {
        mCurrentChapterIndex = chapterIndexParam
        mBookData.currentChapterIndex = mCurrentChapterIndex
    }

    override fun onClickBack() {
    }

    /**
     * Clears the model's local data for the current chapter and the resolved speaker.
     */
    fun clearLocal() {
        mVoiceDataModel.clearLocalData(mBookData, currentChapter, OnlineVoiceUtils.getSpeaker(getFirstSpeaker()))
    }

    /**
     * 音频控制状态切换
     */
    override fun switchPlayState() {
        // Ignored while the model is loading, so a tap during a fetch does not start a second
        // request.
        if(mVoiceDataModel.isLoading()) {
            return
        }
        if (mIsChapterLoadError) {
            // 重新加载
            if (NetworkUtils.isNetworkConnected()) {
                mPlayView?.showLoading()
                loadRemoteChapterAudio(false, false)
            } else {
                ToastHelper.showShortToast(
                    AppContextHolder.getContext().getString(R.string.net_error)
                )
            }
        } else if (isAudioNeedBuy()) {
            loadRemoteChapterAudio(false, false)
        } else {
            if (isPlaying()) {
                pause()
            } else {
                val progress = mPlayView!!.seekBarProgress
                val max = mPlayView!!.seekBarMax
                // A slider at 0 counts as never played, so the percent falls back to
                // getCurPercent.
                var targetPercent = progress * 1f / max
                if (targetPercent == 0f) {
                    // 没有播放过
                    targetPercent = getCurPercent()
                }
                play(targetPercent)
            }
        }
    }

    fun onCatalogMenuClick() {
    }

    fun onCloseAudio() {
    }

    override fun isForceErrWhenLoadFailed(): Boolean {
       return true
    }

    /**
     * First key of the first map in the feature info's relate list, or an empty string when the
     * list is null or empty; it is passed to OnlineVoiceUtils.getSpeaker wherever a speaker is
     * resolved.
     */
    fun getFirstSpeaker(): String {
        val featureInfo = mBookData.getFeatureInfo()
        val list = featureInfo.getRelateList()
        return if(!list.isNullOrEmpty()) {
            list[0].keys.elementAt(0)
        } else {
            ""
        }
    }

    /**
     * Returns when the resolved speaker already matches. Otherwise it stores the new speaker and
     * captures the percent and playing state before next(). It then requests the chapter again
     * with that percent and autoPlay, so the new voice starts at the same point and plays only if
     * audio was playing.
     */
    fun changeSpeaker(speaker: String) {
        val featureInfo = mBookData.getFeatureInfo()
        val list: List<Map<String, String>> = featureInfo.getRelateList()
        if (list != null && TextUtils.equals(OnlineVoiceUtils.getSpeaker(getFirstSpeaker()), speaker)) {
            return
        }
        OnlineVoiceUtils.setSpeaker(speaker)
        val initPercent = getCurPercent()
        val play = isPlaying()
        next()
        val callback = DataCallback(false, false)
        callback.setInitPercent(initPercent)
        callback.setAutoPlay(play)
        requestChapterAudio(false, false, callback)
    }

    override fun startDownloadSpeaker(speakerInfo: SpeakerInfo, onDownloadListener: OnSpeakerDownloadListener) {

    }

    /**
     * When not playing, it closes the voice. When playing, it syncs the chapter index, caches the
     * book data under the key init reads and starts OnlineVoicePlayerService. The float receiver
     * is unregistered in both cases.
     */
    fun checkPlayingWhenClose(activity: Activity) {
        if (!isPlaying()) {
            closeVoice(false)
        } else {
            val app: Context = AppContextHolder.getContext()
            val intent = Intent(app, OnlineVoicePlayerService::class.java)
            mBookData.currentChapterIndex = getCurrentChapterIndex()
            CacheHelper.putObject("ext_book_info", mBookData)
            app.startService(intent)
        }
        unregisterFloatBroadcast()
    }

    /**
     * Handles the three actions registered in initBroadcast: close calls closeVoice(true), play
     * toggles and resumes from getCurPercent, and enter page calls the base openReadActivity.
     */
    private inner class FloatClickReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            when (intent.getAction()) {
                "audio_float_view_action_close" -> {
                    closeVoice(true)
                }
                "audio_float_view_action_play" -> {
                    if (isPlaying()) {
                        pause()
                    } else {
                        play(getCurPercent())
                    }
                }
                "audio_float_view_action_enter_page" -> {
                    openReadActivity()
                }
            }
        }
    }

    /**
     * Reads the purchase flag carried by the downloaded data, unlike isAudioNeedBuy, which ignores
     * it.
     */
    private fun isAudioDataNeedBuy(audioData: VoiceDownloadInfo): Boolean {
        return audioData.isNeedBuy()
    }

    // 目前始终按无需购买处理
    fun isAudioNeedBuy(): Boolean {
        mAudioData ?: return false
        return false
    }

    /**
     * After the base play, when autoPlay is set and data is loaded, shows the float window with
     * book id, chapter, image and state "playing"; mobilePlay below does the same.
     */
    override fun play(percent: Float, autoPlay: Boolean) {
        super.play(percent, autoPlay)
        if (autoPlay && mAudioData != null) {
            ListenBookFloatManager.getInstance().showAudioFloat(
                mAudioData.bizId, 1, mAudioData.getChapterId(), mAudioData.getImageUrl(), "playing"
            )
        }
    }

    override fun mobilePlay(percent: Float, autoPlay: Boolean) {
        super.mobilePlay(percent, autoPlay)
        if (autoPlay && mAudioData != null) {
            ListenBookFloatManager.getInstance().showAudioFloat(
                mAudioData.bizId, 1, mAudioData.getChapterId(), mAudioData.getImageUrl(), "playing"
            )
        }
    }

    /**
     * Indexes the list directly, so mCurrentChapterIndex must lie within the catalog when the list
     * is non-empty. The result is null only for an empty list.
     */
    val currentChapter: CatalogInfo?
        get() {
            val catalogInfoList: List<CatalogInfo> = mBookData.catalogInfoList
            return if (catalogInfoList.isNotEmpty()) {
                catalogInfoList[mCurrentChapterIndex]
            } else null
        }

    /**
     * Marks each chapter-map entry whose cid matches as paid, with pay state 1 and chapter type
     * "1"; an empty cid marks nothing. It reloads from remote with reset only while purchase is
     * needed.
     */
    fun refreshAfterPaid(cid: String?) {
        if (!TextUtils.isEmpty(cid)) {
            val chapterInfoMap = mBookData.getChapterInfoMap()
            for (entry in chapterInfoMap.entries) {
                val chapterInfo = entry.value
                if (TextUtils.equals(cid, chapterInfo.cid)) {
                    entry.value.setPayState(1)
                    entry.value.setChapterType(1.toString())
                }
            }
        }
        if (isAudioNeedBuy()) {
            loadRemoteChapterAudio(true, true)
        }
    }

    /**
     * After the base connects, the view is told playback completed and the float window is shown
     * for the loaded data.
     */
    override fun onPlayingServiceConnected() {
        super.onPlayingServiceConnected()
        mPlayView?.onPlayCompleted()
        if (mAudioData != null) {
            ListenBookFloatManager.getInstance().showAudioFloat(
                mAudioData.bizId, 1, mAudioData.getChapterId(), mAudioData.getImageUrl(), "playing"
            )
        }
    }

    /**
     * Acts only when the user id actually changes. It closes the voice and resets the float window
     * on the top activity, then finishes the hosting activity or stops the hosting service; any
     * other context is left running.
     */
    override fun onAccountChanged(oldUser: DbUserInfo, newUser: DbUserInfo) {
        if (!TextUtils.equals(oldUser.userId, newUser.userId)) {
            closeVoice(false)
            ActivityStack.getTopActivity()?.let {
                ListenBookFloatManager.getInstance().reset(it)
            }
            when (mContext) {
                is Activity -> {
                    (mContext as Activity).finish()
                }
                is Service -> {
                    (mContext as Service).stopSelf()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Fills the image URL only when the book has none and the input is non-empty, then refreshes
     * the title view.
     */
    fun setBookImageUrl(imgUrl: String?) {
        if (TextUtils.isEmpty(imgUrl)) {
            return
        }
        if (TextUtils.isEmpty(mBookData.imageUrl)) {
            mBookData.imageUrl = imgUrl
            updateChapterInfoView()
        }
    }

    /**
     * 更新书籍权益数据
     */
    public fun updatePrivilegeData(
        privilegeInfo: BookPayInfo,
        bookUpdateResult: BookUpdateResult,
        listener: ReadPayListener?,
        callback: Runnable
    ) {
        // A forced update marks the current chapter as paid in the book data.
        if (bookUpdateResult.isForceUpdateCurrentChapterPaid()) {
            val currentChapterIndex = getCurrentChapterIndex()
            mBookData.markChapterPaid(currentChapterIndex)
        }
        // The wallet is written only when it changed. Batch-buy is set on NovelPayInfo only when
        // that write succeeded and a listener was given.
        if (WalletChangeChecker.isWalletInfoChanged(privilegeInfo)) {
            val walletInfo = privilegeInfo.getWalletInfo()
            val accountAPI = AccountManagerProvider.getInstance()
            val b = accountAPI.updateWalletInfo(mBookData.bookId, walletInfo)
            if (b && listener != null) {
                val userId = AccountManagerProvider.getInstance().currentUser2.getUserId()
                val isManualBuy =
                    listener.isManualBuy(mBookData.bookId, userId)
                val payInfo = mBookData.getPayInfo()
                if (payInfo is NovelPayInfo) {
                    payInfo.setBatchBuy(isManualBuy)
                }
            }
        }
        // callback runs here directly, or from CatalogLoadImpl once the reloaded catalog arrives.
        if (bookUpdateResult.isNeedRequestCatalogList()) {
            requestCatalogList(callback)
        } else {
            callback.run()
        }
    }
 
    /**
     * Requests the catalog through a fresh data listener; the result arrives at CatalogLoadImpl.
     * The chapter-progress and download-state listeners are empty objects, so only the catalog
     * result has an effect.
     */
    private fun requestCatalogList(callback: Runnable) {
        // 目录回调通过弱引用代理传入
        val dataListener = NorvezaReadDataListener()
        dataListener.attachView(mContext, BookInfoAdapter.adapt(mBookData))
        val bookBridge = BookInfoAdapter.adapt(mBookData)
        val o =
            WeakProxyFactory.createWeakProxy(CatalogLoadImpl(callback))
        dataListener.onBookOpenRequest(bookBridge, o as ReadViewListener.CatalogListener,
            object : ReadViewListener.ChapterProgressListener {
            override fun onPageChanged(catalogBottomBarStatus: CatalogBottomBarStatus) {
            }

            override fun onDownloadProgress(bookId: String, chapterId: Long, progress: Long) {
            }
        }, object : ReadViewListener.DownloadStateListener {
            override fun updateDownState(
                bookId: String, sourceId: String, downState: Int,
                message: String, resultCode: Int, percent: Float, online: Boolean,
            ) {
            }
        })
    }

    /**
     * Replaces the catalog when the loaded list is non-empty. It then copies price and pay fields
     * into cached chapter entries matched by position, but only where the chapter id equals the
     * cached cid; other entries are left as they are. callback runs even for an empty list.
     */
    private inner class CatalogLoadImpl internal constructor(private val callback: Runnable) :
        ReadViewListener.CatalogListener {
        override fun onCatalogListLoaded(catalogList: List<CatalogInfo?>?, complete: Boolean) {
            if (!catalogList.isNullOrEmpty()) {
                mBookData.setCatalogInfoList(catalogList)
                // 更新缓存的章节信息
                val chapterInfoMap = mBookData.getChapterInfoMap()
                if (chapterInfoMap != null) {
                    for (i in catalogList.indices) {
                        val chapterInfo = catalogList[i]
                        val cachedChapterInfo =
                            chapterInfoMap[i] as OnlineChapterInfo?
                        if (chapterInfo != null
                            && cachedChapterInfo != null
                            && TextUtils.equals(
                                chapterInfo.getChapterId(),
                                cachedChapterInfo.getCid()
                            )
                        ) {
                            cachedChapterInfo.setPrice(chapterInfo.getOriginalPrice())
                            cachedChapterInfo.discountPrice = chapterInfo.getChapterPrice()
                            cachedChapterInfo.payState = chapterInfo.getPayState()
                            cachedChapterInfo.catalogPayState = chapterInfo.getPayState()
                            cachedChapterInfo.setCatalogType(chapterInfo.getPayType())
                            cachedChapterInfo.payMode = chapterInfo.getPayMode()
                        }
                    }
                }
            }
            callback.run()
        }

    }


    /**
     * Skipped before init. It passes the fixed value 3 with the book id and chapter cid (empty
     * when absent) to endRead or startRead, then updates the tracker span.
     */
    override fun statisticsListeningTime(toStop: Boolean) {
        if(!::mBookData.isInitialized)  {
            return
        }
        val bookId = mBookData.bookId ?: ""
        val chapterInfo = mBookData.getCurrentChapterInfo()

        val  cid = chapterInfo?.cid ?: ""
        if (toStop) {
            AppLog.debug(AudioPlayerPresenter.TAG, "statisticsListeningTime: 结束")
            BookReadTimeManager.getInstance().endRead(3, bookId, cid)
        } else {
            AppLog.debug(AudioPlayerPresenter.TAG, "statisticsListeningTime: 开始")
            BookReadTimeManager.getInstance().startRead(3, bookId, cid)
        }

        utStatistics(toStop)

    }

    /**
     * A stop with an open span sends the elapsed seconds by integer division: start 1,000,000 and
     * end 1,125,500 give "125". A stop with startTime 0 does nothing. A start while a span is open
     * first reports and closes that span, then opens a new one, so back-to-back starts produce
     * separate events. is_minimized is "0" when the float config shows, otherwise "1".
     */
    private fun utStatistics(toStop: Boolean) {
        if (toStop && startTime != 0L) {
            val endTime = System.currentTimeMillis()
            val playTime = ((endTime - startTime) / 1000).toString()
            AppLog.debug(AudioPlayerPresenter.TAG, "utStatistics: startTime=$startTime, endTime=$endTime, playTime=$playTime")

            val bookId = mBookData.bookId ?: ""

            val chapterInfo = mBookData.getCurrentChapterInfo()

            val cid = chapterInfo?.cid ?: ""

            val map = HashMap<String, String>()
            map["biz"] = "listen"
            map["listen_type"] = "tts_real"
            map["voice_name"] = OnlineVoiceUtils.getSpeaker(getFirstSpeaker())
            if (bookId.isNotEmpty()) {
                map["book_id"] = bookId
            }
            if (cid.isNotEmpty()) {
                map["chapter_id"] = cid
            }
            map["play_time"] = playTime
            map["start_ts"] = startTime.toString()
            map["end_ts"] = endTime.toString()
            map["is_minimized"] = if (ListenBookFloatManager.getInstance().isShowFloatConfig) "0" else "1"
            val event = TrackerManager.ReadTimeEvent()
            event.setPageId("page_tts_listen")
                .setSpmCnt(TrackerIds.TTS_LISTEN_PAGE)
                .setActionId("listen_time")
                .putAll(map)
            TrackerManager.getInstance().track(event)

            isStatisticsRunning = false
            startTime = 0L
        } else if (!toStop) {
            if (!isStatisticsRunning) {
                isStatisticsRunning = true
                startTime = System.currentTimeMillis()
            } else {
                utStatistics(true)
                utStatistics(false)
            }
        }
    }

    fun isLoadingChapterContent(): Boolean {
        return false
    }
}
