/*
 * Stores per-user, per-day check-in state in shared preferences. The file name holds the current
 * user id and the key holds today's formatted date, so a new day reads as not checked in. Saving
 * also updates the welfare red dot with the same flag.
 */
package com.norveza.operation.home

import com.bravadex.android.utils.DateFormatUtils
import com.bravadex.android.utils.SharedPrefsUtils
import com.norveza.account2.AccountUtil
import com.norveza.welfare.WelfarePageUtils
import java.util.Date

object CheckinDataCache {
    private const val FILE_CHECKIN_DATA = "file_checkin_data_"

    private const val KEY_CHECKIN_STATE = "key_checkin_state_"

    /**
     * 保存当天签到状态
     *
     * @isCheckin: true.已签到 false.未签到
     */
    @JvmStatic
    fun saveCheckinState(isCheckin: Boolean) {
        // Clearing first drops earlier days' keys, so the file keeps only one entry instead of
        // gaining a key each day.
        SharedPrefsUtils.clear(getCheckinFileName())
        SharedPrefsUtils.putBoolean(getCheckinFileName(), getCheckinStateKey(), isCheckin)
        WelfarePageUtils.dismissRedDot(isCheckin)
    }

    /**
     * 是否已保存签到数据
     */
    fun isCheckin(): Boolean {
        return SharedPrefsUtils.getBoolean2(getCheckinFileName(), getCheckinStateKey(), false)
    }

    private fun getCheckinFileName(): String {
        return FILE_CHECKIN_DATA + AccountUtil.getCurrentUserId()
    }

    private fun getCheckinStateKey(): String {
        val currentTimeMillis = System.currentTimeMillis()
        return KEY_CHECKIN_STATE + DateFormatUtils.getFormatter(DateFormatUtils.DateFormatType.FORMAT_5).format(
            Date(currentTimeMillis)
        )
    }
}
