/*
 * Keeps one counter per code id in a named SharedPreferences file, stored as "yyyy-MM-dd_count"
 * with today's date in the default locale. getTimes reads any entry that does not start with
 * today's date as 0, so counts reset daily. saveTimes reads that count and then writes count + 1.
 */
package com.bravadex.android.ad.controller.feed

import android.content.Context
import android.os.Looper
import com.bravadex.android.ad.getFormatDate
import java.util.Date

class FeedAdSaveHelper {

    companion object {
        /**
         * @param context
         * @param codeId
         * @param sumTimes   总需求次数
         * @param spFileName sp文件名
         */
        fun saveTimes(context: Context, codeId: String, sumTimes: Int, spFileName: String) {
            val sharedPreferences = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE)
            var times = getTimes(context, codeId, spFileName)
            // The counter never grows past sumTimes: with a limit of 2 and a stored count of 2,
            // nothing is written.
            if (times >= sumTimes) {
                return
            }
            val editor = sharedPreferences.edit()
            val nowliveTime = Date().getFormatDate()
            // An entry of today_2 becomes today_3. An entry from yesterday reads as 0 and is
            // written as today_1.
            times++
            editor.putString(codeId, "${nowliveTime}_$times")
            // On the main thread, apply() writes in the background and does not block. On other
            // threads, commit() writes before returning.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                editor.apply()
            } else {
                editor.commit()
            }
        }

        /**
         * @param context
         * @param codeId
         * @param spFileName sp文件名
         */
        fun getTimes(context: Context, codeId: String, spFileName: String): Int {
            val sharedPreferences = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE)
            val liveTime = sharedPreferences.getString(codeId, "")
            var times = 0
            val nowliveTime = Date().getFormatDate()
            if (!liveTime.isNullOrEmpty() && liveTime.startsWith(nowliveTime)) {
                // Skips the date and the "_" separator and parses what remains, so today's
                // "<date>_5" gives 5.
                times = liveTime.substring(nowliveTime.length + 1).toInt()
            }
            return times
        }
    }

}
