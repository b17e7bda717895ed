/*
 * Helpers for the end of a book's monthly subscription period, built around three tasks: managing
 * a per-user, per-book key in the "config" SharedPreferences, formatting a remaining time in
 * milliseconds into a localized string, and deciding whether a book's monthly end time should be
 * shown. getValidMonthlyEndTime combines the book's distribution type, offline flag and end time
 * with the user's locally stored book record.
 */
package com.norveza.y4.monthly;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.DbUserInfo;

public class MonthlyEndHelper {

    /**
     * Only removes the entry stored under the per-user, per-book key in "config"; nothing is
     * written.
     */
    public static void saveNotifyFlag(String userId, String bookId) {
        SharedPrefsUtils.remove("config", buildNotifyKey(userId, bookId));
    }

    private static String buildNotifyKey(String userId, String bookId) {
        // For example, userId "u1" and bookId "b2" give "read_monthly_end_notify_u1_b2".
        return "read_monthly_end_notify_" + userId + "_" + bookId;
    }

    public static String formatMonthlyEndTime(Context context, long remainTimeMS, boolean showSeconds) {
        if (showSeconds) {
            // With seconds enabled, 3,725,000 ms gives hour 1 and a first minute value of 62,
            // which only tests whether a whole minute remains; the remainder 125,000 ms then gives
            // minute 2. By contrast, 45,000 ms leaves both values at 0 and falls through to the
            // seconds string with 45.
            long hour = remainTimeMS / (60 * 60 * 1000);
            long minute = remainTimeMS / (60 * 1000);
            if (hour > 0 || minute > 0) {
                long leaveMinuteMS = remainTimeMS % (60 * 60 * 1000);
                minute = leaveMinuteMS / (60 * 1000);
                return context.getString(R.string.read_monthly_end_hour_min_str, hour, minute);
            } else {
                long second = remainTimeMS / 1000;
                return context.getString(R.string.read_monthly_end_sec_str, second);
            }
        } else {
            // Without seconds, anything under one hour returns null (for example 3,599,999 ms), so
            // callers must handle a null result.
            long hour = remainTimeMS / (60 * 60 * 1000);
            if (hour > 0) {
                return context.getString(R.string.read_monthly_end_hour_str, hour);
            } else {
                return null;
            }
        }
    }

    /**
     * 该月读完倒计时，在以下情况不展示：
     * 1，5,6交易模式下
     * 2，大于3天
     * 3，已离线
     * 4，未阅读
     * <p>
     * 满足以上条件，返回 0
     *
     * @return 包月截止时间(毫秒)，不展示时返回 0
     */
    public static long getValidMonthlyEndTime(DbUserInfo dbUserInfo, BookInfo2 bookInfo2) {
        if (dbUserInfo == null || bookInfo2 == null) {
            return 0;
        }
        String disType = bookInfo2.getDisType();
        if (TextUtils.equals(disType, "5") || TextUtils.equals(disType, "6")) {
            return 0;
        }
        // The stored end time is in seconds; multiplying by 1000L converts it to milliseconds in
        // long arithmetic.
        long monthlyEndTime = bookInfo2.getMonthlyEndTime() * 1000L; // millisecond
        long totalDeltaTime = System.currentTimeMillis() - monthlyEndTime;
        // A positive delta means the end time has already passed. The time is kept only when it
        // passed less than three days ago; for example, one day ago gives a delta of 86,400,000
        // and passes this check.
        if (bookInfo2.isBookOffline() || totalDeltaTime >= 3 * 24 * 60 * 60 * 1000L || totalDeltaTime <= 0) {
            return 0;
        }

        BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getNorvezaBookInfo(bookInfo2.getBookCover(), dbUserInfo.getUserId());
        // The end time is returned only when a local record exists for this user and book and
        // reports reading during the monthly period; every other case returns 0.
        if (bookInfoBean != null && bookInfoBean.hasReadInMonthly()) {
            return monthlyEndTime;
        }

        return 0;
    }

}
