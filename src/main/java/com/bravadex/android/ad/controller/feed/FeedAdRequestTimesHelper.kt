/*
 * Limits how many successful feed-ad requests a code id can make each day. It works like the
 * exposure helper, but keeps its counts in a separate "FeedAdRequestTimes" preferences file, so
 * request counts and exposure counts stay apart.
 */
package com.bravadex.android.ad.controller.feed

import android.content.Context

class FeedAdRequestTimesHelper {

    companion object {
        private const val SP_FILE_NAME = "FeedAdRequestTimes"

        /**
         * 累加广告的请求次数
         *
         * @param context
         * @param codeId
         * @param sumTimes
         */
        fun onAdRequestSuccess(context: Context, codeId: String, sumTimes: Int) {
            // A limit of zero or less turns counting off completely.
            if (sumTimes <= 0) {
                return
            }
            // saveTimes stops adding once the limit is reached, so the stored count never goes
            // above sumTimes.
            FeedAdSaveHelper.saveTimes(context, codeId, sumTimes, SP_FILE_NAME)
        }

        /**
         * 校准是否超过广告的请求次数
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
            // A count saved on an earlier day reads as 0, so the limit starts over each day.
            return times >= sumTimes
        }
    }
}
