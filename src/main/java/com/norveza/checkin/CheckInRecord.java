/*
 * Clears the current user's saved local check-in time by writing an empty string under a key built
 * from the user id, in the "check_in" preferences file.
 */
package com.norveza.checkin;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.account2.AccountUtil;

/**
 * 签到记录数据
 */
public class CheckInRecord {

    /**
     * 清空当前用户本地记录的签到时间
     */
    public static void saveLocalCheckInTime() {
        String userId = AccountUtil.getCurrentUserId();

        String curTimeMills = "";

        SharedPrefsUtils.putString("check_in",
                "user_check_local_time_" + userId, curTimeMills);
    }
}
