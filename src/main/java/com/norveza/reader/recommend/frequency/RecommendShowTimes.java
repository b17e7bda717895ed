/*
 * Counts how many times a chapter recommendation has been shown for each book and source, per day,
 * in a dedicated shared-preferences file. Every key begins with today's date. incrementShowTimes
 * first drops entries from earlier days and then bumps today's counter, while isShowLimitReached
 * checks today's counter against a maximum that the caller supplies.
 */
package com.norveza.reader.recommend.frequency;

import com.bravadex.android.utils.DateUtils;
import com.bravadex.android.utils.SharedPrefsUtils;

import java.util.Map;

public class RecommendShowTimes {

    private static final String READ_FREQUENCY_MAX_TIMES = "file_chapter_recommend_times";

    /**
     * Reads the stored count and writes it back plus one; a missing key counts as 0, so the first
     * call stores 1.
     */
    public static void incrementShowTimes(String bookId, String bookFrom) {
        clearStaleKeys();
        String key = buildKey(bookId, bookFrom);
        SharedPrefsUtils.putInt(READ_FREQUENCY_MAX_TIMES, key,
                SharedPrefsUtils.getInt2(READ_FREQUENCY_MAX_TIMES, key, 0) + 1);
    }

    public static boolean isShowLimitReached(String bookId, String bookFrom,
                                             int maxShowTimes) {
        String key = buildKey(bookId, bookFrom);
        int currentShowTimes = SharedPrefsUtils.getInt2(READ_FREQUENCY_MAX_TIMES, key, 0);
        // A maximum of 0 or less means no limit. With a maximum of 3, a count of 3 returns true
        // and a count of 2 returns false.
        return maxShowTimes > 0 && currentShowTimes >= maxShowTimes;
    }

    private static String buildKey(String bookId, String bookFrom) {
        return DateUtils.getCurrentDate() + "_key_max_show_times_" + bookId + "_" + bookFrom;
    }

    /**
     * 清除历史保存的数据
     */
    private static void clearStaleKeys() {
        Map<String, ?> map = SharedPrefsUtils.getAll2(READ_FREQUENCY_MAX_TIMES);
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                if (!key.startsWith(DateUtils.getCurrentDate())) {
                    // 清除以前额历史数据
                    SharedPrefsUtils.remove(READ_FREQUENCY_MAX_TIMES, key);
                }
            }
        }
    }
}
