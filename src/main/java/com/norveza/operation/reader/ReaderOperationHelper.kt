/*
 * Keeps per-user shared-preference state for the reader's exit recommendation dialog and for each
 * book's highest downloaded chapter. isNeedShowBackDialog allows the dialog while today's count is
 * below the rule maximum and the gap since the last showing has passed. addCurrentDayShowTimes
 * records each showing. The limits come from ReaderOperationPresenter.readBackRecommRuleInfo.
 * Daily counts live under date-suffixed keys, so the cleanup method removes count keys not
 * matching today. showReadBackDialogIfNeed consumes pending recommendation data, requests books
 * and hands the result to ReadBackRecommendBookPresenter.
 */
package com.norveza.operation.reader

import android.app.Activity
import android.text.TextUtils
import com.bravadex.android.utils.SharedPrefsUtils
import com.bravadex.android.utils.DateUtils
import com.norveza.account2.AccountUtil
import com.norveza.cache.CacheHelper
import com.norveza.operation.beans.ReadBackRecommendBookData
import com.norveza.operation.beans.ReadBackRecommendBookInfo
import com.norveza.operation.beans.ReadBackRecommendRuleInfo
import com.norveza.operation.core.OnResultListener
import com.norveza.reader.readback.ReadBackRecommendBookPresenter
import java.lang.ref.WeakReference

class ReaderOperationHelper {
    /**
     * 清除无效缓存
     */
    fun clearReadBackRecommendShowTimesInvalidCaches() {
        val allData: Map<String, *>? =
            SharedPrefsUtils.getAll2(getReadBackRecommendDataFile())
        if (allData == null || allData.isEmpty()) return
        val keySet: Set<String> = allData.keys
        // Keys are collected first and removed afterwards, instead of being removed while
        // iterating the map returned by getAll2.
        val removeList = ArrayList<String>()
        if (keySet.isNotEmpty()) {
            for (key in keySet) {
                // Only daily count keys are candidates; the last-show-time and reach-max entries
                // are kept.
                if (TextUtils.isEmpty(key)
                    || !key.contains(KEY_READ_BACK_RECOMMEND_SHOW_TIMES)
                ) continue
                // A count key survives only if it equals today's key, so a key carrying
                // yesterday's date is removed.
                if (!isShowTimeKeyValid(key)) {
                    removeList.add(key)
                }
            }
        }
        if (removeList.isNotEmpty()) {
            for (key in removeList) {
                SharedPrefsUtils.remove(getReadBackRecommendDataFile(), key)
            }
        }
    }

    /**
     * 是否需要显示关闭阅读器弹窗
     */
    fun isNeedShowBackDialog(): Boolean {
        val currentDayShowTimes = getCurrentDayShowTimes()
        val maxDialogNum = getMaxDialogNum()
        // With no rule info the maximum is 0, so a count of 0 already reaches it and the dialog is
        // not shown.
        if (currentDayShowTimes >= maxDialogNum) return false
        val lastTime = getLastShowTime()
        val gapTime = getGapTime()
        val currentTime = System.currentTimeMillis()
        // gapTime is in seconds: a gap of 600 needs 600000 ms since the last showing. With no
        // previous showing the last time is 0, so the interval is the whole current time.
        val interval = Math.abs(currentTime - lastTime)
        return interval >= gapTime * 1000L
    }

    /**
     * 记录今天弹窗次数+1，弹窗时间记录
     */
    fun addCurrentDayShowTimes() {
        // The time is recorded first, then today's count is read and incremented, e.g. 2 becomes
        // 3; a new date starts again from 0.
        SharedPrefsUtils.putLong(
            getReadBackRecommendDataFile(),
            KEY_READ_BACK_RECOMMEND_LAST_SHOW_TIME,
            System.currentTimeMillis()
        )
        val currentDayShowTimes = getCurrentDayShowTimes()
        SharedPrefsUtils.putInt(
            getReadBackRecommendDataFile(),
            getShowTimesKey(), currentDayShowTimes + 1
        )
    }

    /**
     * 是否达到私人订制弹窗最大次数的记录
     */
    fun reachMaxRecord(): Boolean {
        return SharedPrefsUtils.getBoolean2(
            getReadBackRecommendDataFile(),
            KEY_READ_BACK_RECOMMEND_REACH_MAX,
            false
        )
    }

    /**
     * 添加达到私人订制弹窗最大次数的记录
     */
    fun addReachMaxRecord(reach: Boolean) {
        SharedPrefsUtils.putBoolean(
            getReadBackRecommendDataFile(),
            KEY_READ_BACK_RECOMMEND_REACH_MAX, reach
        )
    }

    fun saveDownloadMaxChapterIndex(bookId: String?, maxChapterIndex: Int) {
        // The book id is the key in the user's chapter file; an unknown book reads as 0.
        SharedPrefsUtils.putInt(
            getDownloadMaxChapterIdFileName(), bookId, maxChapterIndex
        )
    }

    fun getDownloadedMaxChapterIndex(bookId: String?): Int {
        return SharedPrefsUtils.getInt2(getDownloadMaxChapterIdFileName(), bookId, 0)
    }


    /**
     * 是否需要显示退出阅读器弹窗
     */
    fun showReadBackDialogIfNeed(activity: Activity) {
        // The cached data is removed on read, so it is consumed even when the page check below
        // returns early.
        val obj = CacheHelper.getAndRemove("key_cache_read_back_recommend_data")
        val recommendBookInfo: ReadBackRecommendBookInfo? =
            if (obj is ReadBackRecommendBookInfo) obj else null
        // Returns unless isExemptPage is true for this activity.
        if (!ReadBackRecommendBookPresenter.isExemptPage(activity)) return
        if (recommendBookInfo != null) {
            // Held weakly so the pending request does not keep the activity alive until the result
            // arrives.
            val weakActivity = WeakReference(activity)
            ReaderOperationPresenter.requestReadBackRecommBook(recommendBookInfo, false,
                object : OnResultListener<ReadBackRecommendBookData?> {
                    override fun onResult(readBackRecommendBookData: ReadBackRecommendBookData?) {
                        // The result may be null and is still forwarded to showDialog.
                        ReadBackRecommendBookPresenter.showDialog(
                            weakActivity,
                            readBackRecommendBookData
                        )
                    }
                })
        }
    }

    companion object {
        private const val FILE_READ_BACK_RECOMMEND_DATA = "file_read_back_recommend_data_"
        private const val KEY_READ_BACK_RECOMMEND_SHOW_TIMES = "key_read_back_recommend_show_times_"
        private const val KEY_READ_BACK_RECOMMEND_LAST_SHOW_TIME =
            "key_read_back_recommend_last_show_time"

        private const val KEY_READ_BACK_RECOMMEND_REACH_MAX =
            "key_read_back_recommend_reach_max"
        private const val KEY_ALREADY_DOWNLOADED_MAX_CHAPTER_ID =
            "key_already_downloaded_max_chapter_id_"
    }

    private fun getReadBackRecommendDataFile(): String {
        // Both file names include the current user id, so switching accounts switches to a
        // separate set of records.
        return FILE_READ_BACK_RECOMMEND_DATA + AccountUtil.getCurrentUserId()
    }

    private fun getDownloadMaxChapterIdFileName(): String {
        return KEY_ALREADY_DOWNLOADED_MAX_CHAPTER_ID + AccountUtil.getCurrentUserId()
    }

    /**
     * 判断是否所保存的showTimesKey有效
     * showTimeKey带了时间参数
     * 如果当前的saveKey和记录的保存的不相同，表示保存的数值是无效的，需要清理
     *
     * @param key 实际保存的key
     * @return true.实际保存的key是有效的，false.实际保存的key是无效的
     */
    private fun isShowTimeKeyValid(key: String?): Boolean {
        val currentKey = getShowTimesKey()
        // This is an exact comparison with today's key; any other date suffix, or a null key,
        // fails.
        return TextUtils.equals(currentKey, key)
    }

    /**
     * 获取当天弹窗次数的key
     *
     * @return 带当前日期的key
     */
    private fun getShowTimesKey(): String? {
        val currentDate: String = DateUtils.getCurrentDate()
        // The key changes when the current date changes, which resets the count each day without
        // deleting the old keys.
        return KEY_READ_BACK_RECOMMEND_SHOW_TIMES + currentDate
    }

    /**
     * 获取当前时间弹窗次数，每天弹窗次数限制
     */
    private fun getCurrentDayShowTimes(): Int {
        return SharedPrefsUtils.getInt2(
            getReadBackRecommendDataFile(), getShowTimesKey(), 0
        )
    }

    /**
     * 获取上次弹窗时间的毫秒总数
     *
     * @return 毫秒数
     */
    private fun getLastShowTime(): Long {
        return SharedPrefsUtils.getLong2(
            getReadBackRecommendDataFile(),
            KEY_READ_BACK_RECOMMEND_LAST_SHOW_TIME, 0
        )
    }

    private fun getMaxDialogNum(): Int {
        val ruleInfo: ReadBackRecommendRuleInfo? =
            ReaderOperationPresenter.readBackRecommRuleInfo
        // Missing rule info yields 0, which blocks the dialog in isNeedShowBackDialog.
        return ruleInfo?.maxDialogNum ?: 0
    }

    private fun getGapTime(): Long {
        val ruleInfo: ReadBackRecommendRuleInfo? =
            ReaderOperationPresenter.readBackRecommRuleInfo
        // Missing rule info yields a gap of 0 seconds, so no spacing between showings is required.
        return ruleInfo?.gapTime ?: 0
    }
}
