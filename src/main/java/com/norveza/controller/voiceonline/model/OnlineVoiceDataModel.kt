/*
 * Resolves audio data for one chapter and speaker by checking this instance's map, then the shared
 * static cache, then a locally stored bag from TtsUrlFetcher, and only then the network. Every
 * success path goes through onGetAudioData, where checkDownloadedFile may replace the URL with a
 * downloaded file before the data is cached and passed to the callback. mLoading is set only
 * before the network request and is cleared by onGetAudioData or onGetFailed.
 */
package com.norveza.controller.voiceonline.model

import android.text.TextUtils
import com.norveza.account2.AccountUtil
import com.norveza.android.reader.bean.CatalogInfo
import com.norveza.android.reader.bean.ReadBookInfo
import com.norveza.controller.network.data.HttpResult
import com.norveza.controller.network.response.HttpException
import com.norveza.controller.network.typedcallback.TypedCallback
import com.norveza.controller.voiceonline.presenter.IDataCallback
import com.norveza.model.download.ChapterContentStore
import com.norveza.y4.g.tts.AudioBagInfo
import com.norveza.y4.g.tts.AudioBagInfo.BagItem
import com.norveza.y4.g.tts.TtsUrlFetcher
import java.io.File
import java.util.HashMap

class OnlineVoiceDataModel {

    companion object {
        const val RESULT_CODE_CHAPTER_ERR = -1
        /**
         * Shared by all instances and cleared before each write, so it holds at most one entry.
         */
        private val sGlobalCache: MutableMap<String, OnlineVoiceData> = HashMap(1)
    }

    private var mLoading = false
    /**
     * Per-instance cache keyed by bookId_chapterId_speaker; unlike the global cache it also keeps
     * temporary-URL entries.
     */
    private val mVoiceMap: MutableMap<String, OnlineVoiceData> = HashMap(1)

    fun fetchSpeechData(
        bookInfo: ReadBookInfo,
        curCatalog: CatalogInfo?,
        curSpeaker: String,
        forceUpdate: Boolean,
        useCache: Boolean,
        callback: IDataCallback
    ) {
        if (curCatalog == null) {
            // A missing catalog fails at once with -1 and an empty message, without touching
            // mLoading.
            callback.onFailed(RESULT_CODE_CHAPTER_ERR, "")
            return
        }
        val uid = AccountUtil.getCurrentUserId()
        val key = generateSpeakerChapterKey(bookInfo.getBookId(), curCatalog.getChapterId(), curSpeaker)
        // A forced refresh or a payable chapter skips every cache and the local bag, and drops any
        // stale map entry.
        if (forceUpdate || curCatalog.isPayable()) {
            mVoiceMap.remove(key)
        } else {
            // 先查内存缓存，再查本地数据，都没有才请求网络
            var audioData = mVoiceMap[key]
            if (audioData == null && useCache) {
                audioData = sGlobalCache[key]
            }
            // Temporary-URL entries are not reused; the lookup falls through to the local bag or
            // the network.
            if (audioData != null && !audioData.isTempUrl()) {
                onGetAudioData(key, audioData, callback)
                return
            }
            val bagInfo = TtsUrlFetcher.getLocalBag(bookInfo.getBookId(), curCatalog.getChapterId(), curSpeaker)
            if (bagInfo != null) {
                onGetAudioData(key, convertData(bagInfo, uid), callback)
                return
            }
        }
        mLoading = true
        TtsUrlFetcher.fetchTtsUrlsAsync(
            bookInfo.getBookId(),
            listOf(curCatalog.getChapterId()),
            curSpeaker,
            false,
            false,
            object : TypedCallback<AudioBagInfo>() {
                override fun onSuccess(httpResult: HttpResult<AudioBagInfo>) {
                    // Success needs both a success code and a non-null result; otherwise the
                    // server's code and message are forwarded.
                    if (httpResult.isSuccessCode() && null != httpResult.getResult()) {
                        onGetAudioData(key, convertData(httpResult.getResult(), uid), callback)
                    } else {
                        onGetFailed(callback, httpResult.getCode(), httpResult.getMessage())
                    }
                }

                override fun onFailure(exception: HttpException) {
                    // Transport errors are reported with the chapter-error code and an empty
                    // message.
                    onGetFailed(callback, RESULT_CODE_CHAPTER_ERR, "")
                }
            })
    }

    private fun checkDownloadedFile(audioData: OnlineVoiceData) {
        val downloadFilePath = ChapterContentStore.getTtsFilePath(
            audioData.mUid,
            audioData.mBookId,
            audioData.mChapterId,
            audioData.mSpeaker
        )
        val file = File(downloadFilePath)
        // An existing local file overrides the URL and marks the data normal, which also makes it
        // eligible for the global cache.
        if (file.exists() && file.isFile) {
            audioData.mAudioUrl = downloadFilePath
            audioData.setNormalType()
        }
    }

    private fun onGetFailed(
        callback: IDataCallback,
        code: Int,
        msg: String
    ) {
        mLoading = false
        callback.onFailed(code, msg)
    }

    private fun convertData(
        data: AudioBagInfo,
        uid: String
    ): OnlineVoiceData {
        val audioData = OnlineVoiceData()
        audioData.mBookId = data.getBookId()
        audioData.mSpeaker = data.getSpeaker()
        audioData.mUid = uid
        // Only the first bag item is used; a null or empty list leaves chapter, URL, size and
        // duration null and mType 0, a temporary URL.
        if (data.getBagInfo() != null && data.getBagInfo().size > 0) {
            val item: BagItem = data.getBagInfo().get(0)
            audioData.mChapterId = item.getChapterId()
            audioData.mAudioUrl = item.getBagUrl()
            audioData.mBagSize = item.getBagSize()
            audioData.mDuration = item.getDuration()
            audioData.mType = item.getType()
        }
        return audioData
    }

    private fun onGetAudioData(
        key: String,
        audioData: OnlineVoiceData,
        callback: IDataCallback
    ) {
        checkDownloadedFile(audioData)
        // 全局缓存只保留最近一条非临时链接的数据
        if (!audioData.isTempUrl()) {
            sGlobalCache.clear()
            sGlobalCache[key] = audioData
        }
        mVoiceMap[key] = audioData
        mLoading = false
        callback.onSuccess(audioData)
    }

    private fun generateSpeakerChapterKey(bid: String, cid: String, speaker: String): String {
        // For example, book b1, chapter c2 and speaker s give b1_c2_s.
        return "${bid}_${cid}_${speaker}"
    }

    fun isLoading(): Boolean {
        return mLoading
    }

    /**
     * Deletes only the current user's downloaded TTS file; the in-memory caches are left as they
     * are.
     */
    fun clearLocalData(bookInfo: ReadBookInfo, curCatalog: CatalogInfo?, speaker: String) {
        if (curCatalog == null) {
            return
        }
        val downloadFilePath: String? = ChapterContentStore.getTtsFilePath(AccountUtil.getCurrentUserId(), bookInfo.getBookId(), curCatalog.getChapterId(), speaker)
        // A null or empty path is skipped, so no File is built from it.
        if (!TextUtils.isEmpty(downloadFilePath)) {
            val file = File(downloadFilePath)
            file.delete()
        }
    }
}
