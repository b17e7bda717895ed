/*
 * Gathers home and reader operation helpers: tracking for online font-size download and enable,
 * applying a pixel font size to reader settings, check-in saving, red-dot visibility rules backed
 * by shared preferences, and access to the ad resource cache and the welfare config flag. Red-dot
 * state uses two entries per key. One is a boolean for one-time display. The other is a timestamp
 * under key + "_red_daily" for daily display. onAdRedClicked writes both.
 */
package com.norveza.operation.home

import android.app.Activity
import com.norveza.support.global.app.ActivityStack
import com.bravadex.android.utils.SharedPrefsUtils
import com.bravadex.android.utils.TimeUtils
import com.norveza.analytics.TrackerIds
import com.norveza.analytics.TrackerManager
import com.norveza.android.reader.settings2.ReadSettings
import com.norveza.cache.AdResourceCache
import com.norveza.operation.beans.GenerAndBannerInfo
import com.norveza.reader.NorvezaReaderActivity
import com.norveza.support.appconfig.AppConfig
import com.norveza.support.global.app.AppContextHolder

class HomeOperationHelper {
    fun reportFontSizeDownloadClick() {
        val trackerEvent = TrackerManager.OtherEvent()
        trackerEvent.setPageId("page_read")
            .setSpm(TrackerIds.SPM_PAGE_READ)
            .setActionId("page_read_fontsize_online_download")
        TrackerManager.getInstance().track(trackerEvent)
    }

    fun setReaderFontSize(fontSize: Int) {
        // A text size already chosen in reader settings wins, so the operated font size is applied
        // and tracked only when none is set.
        if (ReadSettings.hasTextSizePosition()) {
            return
        }
        val activities: Array<Activity> = ActivityStack.getActivityStack()
        for (activity in activities) {
            if (activity is NorvezaReaderActivity) {
            }
        }
        ReadSettings.setTextSizeFromPixels(
            AppContextHolder.getApplication(),
            fontSize
        )
        val trackerEvent = TrackerManager.OtherEvent()
        trackerEvent.setPageId("page_read")
            .setSpm(TrackerIds.SPM_PAGE_READ)
            .putParam("font_size", fontSize.toString())
            .setActionId("page_read_fontsize_online_enadble")
        TrackerManager.getInstance().track(trackerEvent)
    }

    fun saveCheckinState(isCheckin: Boolean) {
        CheckinDataCache.saveCheckinState(isCheckin)
    }

    /**
     * 判断是否需要显示红点
     */
    fun isNeedShowAdRed(redState: String, spName: String?, key: String): Boolean {
        if ("2" == redState) {  //不显示红点
            return false
        }
        // Mode "1" shows until clicked: the flag defaults to true and onAdRedClicked sets it to
        // false.
        return if ("1" == redState) {  //一次性显示
            SharedPrefsUtils.getBoolean2(spName, key, true)
        } else if ("3" == redState) {  //每日间隔显示
            // Mode "3" passes the last click time (0 if never clicked) and a one-day interval,
            // 86400000 = 24 × 60 × 60 × 1000 ms.
            TimeUtils.hasIntervalElapsed(
                SharedPrefsUtils.getLong2(spName, "${key}_red_daily", 0L),
                86400000L
            )
        } else {
            // Any other state value hides the dot.
            false
        }
    }

    /**
     * 点击红点，更新SP对应的值
     */
    fun onAdRedClicked(spName: String?, key: String) {
        // Both entries are written so that either display mode, "1" or "3", sees the click.
        SharedPrefsUtils.putBoolean(spName, key, false)
        SharedPrefsUtils.putLong(spName, "${key}_red_daily", System.currentTimeMillis())
    }

    /**
     * 初始化广告资源数据
     */
    fun initCacheData() {
        AdResourceCache.getInstance().initCacheData()
    }

    /**
     * 读取内存中的广告数据
     */
    fun readFromMemCache(position: String): GenerAndBannerInfo? {
        return AdResourceCache.getInstance().readFromMemCache(position)
    }

    fun isWelfareEnable(): Boolean {
        return AppConfig.getBoolean("isWelfareEnabled", true)
    }
}
