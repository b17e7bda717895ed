package com.bravadex.android.utils;

/**
 * 按天区分数据时使用的当天日期。
 */
public class DateUtils {

    /**
     * @return 当天日期，如 20260101
     */
    public static String getCurrentDate() {
        return DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_5);
    }

    /**
     * @return 拼在键名后的当天后缀，如 _20260101
     */
    public static String getDateSuffix() {
        return "_" + getCurrentDate();
    }
}
