/*
 * Limits how many times a feed ad can be shown per code id each day. onAdExposure raises a
 * same-day counter in the "FeedAdExposureTimes" preferences file through FeedAdSaveHelper.
 * adjustExceedTimes reports whether that counter has reached the limit.
 */
package com.bravadex.android.ad.controller.feed

import android.content.Context

class FeedAdExposureTimesHelper {

    companion object {
        private const val SP_FILE_NAME = "FeedAdExposureTimes"
        /**
         * 累加广告的曝光次数
         *
         * @param codeId
         */
        fun onAdExposure(context: Context, codeId: String, sumTimes: Int) {
            // A limit of zero or less means there is no cap, so nothing is counted.
            if (sumTimes <= 0) {
                return
            }
            FeedAdSaveHelper.saveTimes(context, codeId, sumTimes, SP_FILE_NAME)
        }

        /**
         * 校准是否超过广告的曝光次数
         *
         * @param context
         * @param codeId
         * @param sumTimes
         * @return 是否超过预定值
         */
        fun adjustExceedTimes(context: Context, codeId: String, sumTimes: Int): Boolean {
            if (sumTimes <= 0) {
                return false
            }
            val times: Int = FeedAdSaveHelper.getTimes(context, codeId, SP_FILE_NAME)
            // With a limit of 3 and three exposures recorded today, this returns true. A count
            // saved on an earlier day reads as 0, so it returns false.
            return times >= sumTimes
        }
    }
}
