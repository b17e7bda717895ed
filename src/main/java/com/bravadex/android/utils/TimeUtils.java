package com.bravadex.android.utils;

import java.util.Calendar;

/**
 * 时间工具：时间戳以秒为单位，间隔判断以毫秒为单位。
 */
public class TimeUtils {

    /**
     * @return 当前时间，秒
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static long getCurrentTimeSeconds() {
        return getCurrentTime();
    }

    public static String getCurrentTimeString() {
        return String.valueOf(getCurrentTime());
    }

    /**
     * @param checkTime 上次的时间，毫秒
     * @param interval  间隔，毫秒
     * @return 自 checkTime 起是否已过了 interval
     */
    public static boolean hasIntervalElapsed(long checkTime, long interval) {
        return System.currentTimeMillis() - checkTime >= interval;
    }

    /**
     * @return 两个秒级时间戳是否在本地时区的同一天
     */
    public static boolean isSameDay(long seconds1, long seconds2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(seconds1 * 1000);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(seconds2 * 1000);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @return 有效时间的上限：当前时间，秒
     */
    public static long getMaxValidTime() {
        return getCurrentTime();
    }

    /**
     * @return 有效时间的下限：今天零点，秒
     */
    public static long getMinValidTime() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis() / 1000;
    }
}
