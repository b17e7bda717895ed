/*
 * Turns Unix timestamps held as strings into display text, using one shared SimpleDateFormat per
 * DateFormatType. Both formatting methods accept a 10-digit seconds string or a 13-digit
 * milliseconds string. They return "0" for any other input or when parsing fails.
 * formatTimestampSeconds drops the milliseconds, while formatTimestampMillis keeps them.
 * SimpleDateFormat is not thread-safe, so the shared formatters are used only while holding the
 * class lock, taken by a synchronized static method or an explicit synchronized block.
 */
package com.bravadex.android.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 处理日期长整型时间戳格式化
 */
public final class DateFormatUtils {
    /**
     * Each formatter takes the device's default locale and time zone at class loading, and its
     * output follows them.
     */
    private static final SimpleDateFormat chineseDateTimeSeconds = new SimpleDateFormat("yyyy\u5E74MM\u6708dd\u65E5 HH:mm:ss");
    /**
     * Has three spaces between date and time, the same as the FORMAT_2 pattern.
     */
    private static final SimpleDateFormat dashDateTimeSpacedSeconds = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");

    private static final SimpleDateFormat dashDate = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat dotDate = new SimpleDateFormat("yyyy.MM.dd");
    private static final SimpleDateFormat compactDate = new SimpleDateFormat("yyyyMMdd");

    private static final SimpleDateFormat compactDateTimeSeconds = new SimpleDateFormat("yyyyMMddHHmmss");
    private static final SimpleDateFormat dashDateTimeSeconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat chineseDateTimeMinutes = new SimpleDateFormat("yyyy\u5E74MM\u6708dd\u65E5 HH:mm");
    private static final SimpleDateFormat dashDateTimeMinutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat dashDateTimeMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static final SimpleDateFormat timeMinutes = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat monthDayTimeMinutes = new SimpleDateFormat("MM\u6708dd\u65E5 HH:mm");
    private static final SimpleDateFormat monthDay = new SimpleDateFormat("MM\u6708dd\u65E5");
    private static final SimpleDateFormat timeSeconds = new SimpleDateFormat("HH:mm:ss");

    private static final SimpleDateFormat compactDateHour = new SimpleDateFormat("yyyyMMdd.HH");

    /**
     * 根据给定的日期格式格式化当前时间
     *
     * @param type 日期格式类型
     * @return 格式化的日期字符串
     */
    public static String formatCurrentTime(DateFormatType type) {
        // The current time goes through the same 10-or-13-digit length check as caller input.
        return formatTimestampSeconds(String.valueOf(CommonUtils.currentTimeSeconds()), type);
    }

    /**
     * 格式化秒级时间戳
     *
     * @param timestamp 秒级或者毫秒级时间戳，毫秒级时间戳会截取为秒级
     * @param type      日期格式化样式
     */
    public synchronized static String formatTimestampSeconds(String timestamp, DateFormatType type) {
        // Length alone picks the unit. For example, "1700000000" (10 chars) is read as seconds and
        // "1700000000123" (13 chars) as milliseconds, while "123" returns "0".
        if (TextUtils.isEmpty(timestamp) || "0".equals(timestamp) || (timestamp.length() != 10 && timestamp.length() != 13)) {
            return "0";
        }
        if (timestamp.length() == 13) {
            // Keeps the first 10 digits, so "1700000000123" becomes "1700000000" and the 123 ms
            // are dropped, not rounded.
            timestamp = timestamp.substring(0, 10);
        }
        SimpleDateFormat formatter = getFormatter(type);
        String result = "0";
        try {
            // A non-numeric string of the right length throws NumberFormatException here; the
            // exception is logged and result stays "0".
            long temp = Long.valueOf(timestamp);
            // Seconds times 1000 gives the epoch milliseconds that Date expects. Even 9999999999 *
            // 1000 stays far below Long.MAX_VALUE.
            result = formatter.format(new Date(temp * 1000));
        } catch (Exception e) {
            Log.e("DateFormatUtils", e.getMessage());
        }
        return result;
    }

    /**
     * 格式化毫秒级时间戳
     *
     * @param timestamp 秒级或者毫秒级时间戳
     * @param type      日期格式化样式
     */
    public static String formatTimestampMillis(String timestamp, DateFormatType type) {
        String result = "0";
        if (TextUtils.isEmpty(timestamp) || "0".equals(timestamp) || (timestamp.length() != 10 && timestamp.length() != 13)) {
            return result;
        }
        // A seconds value gets three zeros appended, for example "1700000000" becomes
        // "1700000000000", so both lengths reach Date as milliseconds.
        if (timestamp.length() == 10) {
            // 秒级别
            timestamp += "000";
        }
        SimpleDateFormat formatter = getFormatter(type);
        try {
            long temp = Long.valueOf(timestamp);
            // This method is not synchronized itself, so the class lock is taken here around the
            // shared formatter. getFormatter takes the same lock briefly beforehand and releases
            // it.
            synchronized (DateFormatUtils.class) {
                result = formatter.format(new Date(temp));
            }
        } catch (Exception e) {
            Log.e("DateFormatUtils", e.getMessage());
        }
        return result;
    }


    /**
     * Maps each type to its shared formatter. The default label sits on FORMAT_1, so any constant
     * not listed falls back to the Chinese-style date-time with seconds. A null type throws
     * NullPointerException at the switch.
     */
    public synchronized static SimpleDateFormat getFormatter(DateFormatType type) {

        SimpleDateFormat formatter;
        switch (type) {
            default:
            case FORMAT_1:
                formatter = chineseDateTimeSeconds;
                break;
            case FORMAT_2:
                formatter = dashDateTimeSpacedSeconds;
                break;
            case FORMAT_3:
                formatter = dashDate;
                break;
            case FORMAT_4:
                formatter = dotDate;
                break;
            case FORMAT_5:
                formatter = compactDate;
                break;
            case FORMAT_6:
                formatter = compactDateTimeSeconds;
                break;
            case FORMAT_7:
                formatter = dashDateTimeSeconds;
                break;
            case FORMAT_8:
                formatter = chineseDateTimeMinutes;
                break;
            case FORMAT_9:
                formatter = dashDateTimeMinutes;
                break;
            case FORMAT_10:
                formatter = dashDateTimeMillis;
                break;
            case FORMAT_11:
                formatter = timeMinutes;
                break;
            case FORMAT_12:
                formatter = monthDayTimeMinutes;
                break;
            case FORMAT_13:
                formatter = monthDay;
                break;
            case FORMAT_14:
                formatter = timeSeconds;
                break;
            case FORMAT_15:
                formatter = compactDateHour;
                break;
        }
        return formatter;
    }

    /**
     * Each constant keeps a copy of its formatter's pattern as text for getTypeStr. The formatters
     * are built from separate literals, so changing a pattern means editing both places.
     */
    public enum DateFormatType {
        FORMAT_1("yyyy\u5E74MM\u6708dd\u65E5 HH:mm:ss"),

        FORMAT_2("yyyy-MM-dd   HH:mm:ss"),

        FORMAT_3("yyyy-MM-dd"),

        FORMAT_4("yyyy.MM.dd"),

        FORMAT_5("yyyyMMdd"),

        FORMAT_6("yyyyMMddHHmmss"),

        FORMAT_7("yyyy-MM-dd HH:mm:ss"),

        FORMAT_8("yyyy\u5E74MM\u6708dd\u65E5 HH:mm"),

        FORMAT_9("yyyy-MM-dd HH:mm"),

        FORMAT_10("yyyy-MM-dd HH:mm:ss.SSS"),

        FORMAT_11("HH:mm"),

        FORMAT_12("MM\u6708dd\u65E5 HH:mm"),

        FORMAT_13("MM\u6708dd\u65E5"),

        FORMAT_14("HH:mm:ss"),

        FORMAT_15("yyyyMMdd.HH");

        private String type;

        private DateFormatType(String type) {
            this.type = type;
        }

        public String getTypeStr() {
            return type;
        }
    }

}
