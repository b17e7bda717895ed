/*
 * Keeps per-user dialog display settings and counters in one shared-preferences file, plus one
 * in-memory timestamp of the last operational dialog. Every persisted key is a prefix followed by
 * the current account's user id, so each account gets its own values. The interval check only
 * works if callers record each display through markOperateDialogShown. Position counts are read
 * and written as a pair with a day stamp and reset when that stamp no longer matches today, while
 * notice counts only ever grow.
 */
package com.norveza.operate.dialog

import android.text.TextUtils
import com.bravadex.android.utils.SharedPrefsUtils
import com.norveza.account2.AccountUtil
import java.text.SimpleDateFormat

class DialogUtils {

    companion object {
        /**
         * Held only in memory, so it is zero again after the process restarts, which makes the
         * elapsed time the whole epoch time and lets the first check pass.
         */
        private var mLastOperateDialogShowTime: Long = 0
        const val KEY_DIALOG_INTERVAL_CONFIG_KEY = "key_dialog_interval_config_"
        const val KEY_DIALOG_CLOSE_BTN_POSITION_CONFIG_KEY = "key_dialog_close_btn_position_"

        fun isCloseBtnPosition(): Boolean {
            // Defaults to false when nothing has been stored for this user.
            return SharedPrefsUtils.getBoolean2(KEY_SHARED_PREFERENCES, KEY_DIALOG_CLOSE_BTN_POSITION_CONFIG_KEY + AccountUtil.getCurrentUserId(), false)
        }

        fun setCloseBtnPosition(isOnLeft: Boolean) {
            SharedPrefsUtils.putBoolean(KEY_SHARED_PREFERENCES, KEY_DIALOG_CLOSE_BTN_POSITION_CONFIG_KEY + AccountUtil.getCurrentUserId(), isOnLeft)
        }

        fun isIntervalPassed(): Boolean {
            val interval = SharedPrefsUtils.getLong2(KEY_SHARED_PREFERENCES, KEY_DIALOG_INTERVAL_CONFIG_KEY + AccountUtil.getCurrentUserId(), 0L)
            val cur = System.currentTimeMillis()
            // Whole seconds since the last show, compared strictly against the stored interval;
            // e.g. shown 90 000 ms ago gives 90, which passes an interval of 60 but not one of 90.
            // With no stored interval the default 0 passes once at least one full second has
            // elapsed.
            val ringInterval = (cur - mLastOperateDialogShowTime) / 1000
            return ringInterval > interval
        }

        fun setDialogInterval(interval: Long) {
            SharedPrefsUtils.putLong(KEY_SHARED_PREFERENCES, KEY_DIALOG_INTERVAL_CONFIG_KEY + AccountUtil.getCurrentUserId(), interval)
        }

        fun markOperateDialogShown() {
            mLastOperateDialogShowTime = System.currentTimeMillis()
        }

        fun resetLastOperateDialogShowTime() {
            // Zero makes the elapsed time in isIntervalPassed equal to the full current epoch time
            // in seconds.
            mLastOperateDialogShowTime = 0
        }

        private const val KEY_SHARED_PREFERENCES: String = "com.norveza.controller_preferences"

        const val KEY_DIALOG_FATIGUE_TIMES_DATE: String = "key_dialog_fatigue_times_"
        const val KEY_DIALOG_FATIGUE_CONFIG_KEY: String = "key_dialog_global_config_"

        const val KEY_DEFAULT_POSITION_FATIGUE_KEY: String = "DIALOG_POSITION_FATIGUE_"
        const val KEY_DEFAULT_SHELF_NOTICE_DIALOG_KEY_NOTICEID: String = "SHELF_NOTICE_DIALOG_KEY_NOTICEID_"
        const val KEY_DEFAULT_SHELF_NOTICE_DIALOG_DATE_KEY_NOTICEID: String = "SHELF_NOTICE_DIALOG_DATE_KEY_NOTICEID_"

        fun getPositionFatigueCount(position: String): Int {
            var count = 0
            val key = "$KEY_DIALOG_FATIGUE_TIMES_DATE${AccountUtil.getCurrentUserId()}_$position"
            val date = SharedPrefsUtils.getString2(KEY_SHARED_PREFERENCES, key, null)
            // The stamp holds a two-digit year, month and day. The count is trusted only when the
            // stamp saved by recordPositionShown equals today; otherwise a leftover count from an
            // earlier day reads as 0.
            val today = SimpleDateFormat("yyMMdd").format(System.currentTimeMillis())
            if (!TextUtils.isEmpty(date) && TextUtils.equals(today, date)) {
                count = SharedPrefsUtils.getInt2(KEY_SHARED_PREFERENCES, "$KEY_DEFAULT_POSITION_FATIGUE_KEY${AccountUtil.getCurrentUserId()}_$position", 0)
            }
            return count
        }

        fun recordPositionShown(position: String) {
            val key = "$KEY_DIALOG_FATIGUE_TIMES_DATE${AccountUtil.getCurrentUserId()}_$position"
            val date = SharedPrefsUtils.getString2(KEY_SHARED_PREFERENCES, key, null)
            val today = SimpleDateFormat("yyMMdd").format(System.currentTimeMillis())
            val fatigueKey = "$KEY_DEFAULT_POSITION_FATIGUE_KEY${AccountUtil.getCurrentUserId()}_$position"
            // Starts at 1 for the first show of a new day, when the stamp is rewritten to today
            // and the old count is overwritten; e.g. two shows today store 2, and the first show
            // tomorrow stores 1.
            var count = 1
            if (!TextUtils.isEmpty(date) && TextUtils.equals(today, date)) {
                count = SharedPrefsUtils.getInt2(KEY_SHARED_PREFERENCES, fatigueKey, 0)
                count += 1
            } else {
                SharedPrefsUtils.putString(KEY_SHARED_PREFERENCES, key, today)
            }
            SharedPrefsUtils.putInt(KEY_SHARED_PREFERENCES, fatigueKey, count)
        }

        fun getNoticeShowCount(noticeId: String): Int {
            val noticeIdStr = "$KEY_DEFAULT_SHELF_NOTICE_DIALOG_KEY_NOTICEID${AccountUtil.getCurrentUserId()}_$noticeId"
            return SharedPrefsUtils.getInt2(KEY_SHARED_PREFERENCES, noticeIdStr, 0)
        }

        fun increaseNoticeShowCount(noticeId: String) {
            val noticeIdStr = "$KEY_DEFAULT_SHELF_NOTICE_DIALOG_KEY_NOTICEID${AccountUtil.getCurrentUserId()}_$noticeId"
            // Read, add one, write back, with no day stamp, so a notice's count for this user
            // keeps growing across days.
            var count = SharedPrefsUtils.getInt2(KEY_SHARED_PREFERENCES, noticeIdStr, 0)
            count += 1
            SharedPrefsUtils.putInt(KEY_SHARED_PREFERENCES, noticeIdStr, count)
        }
    }
}
