/*
 * Turns a day string in year-month-day form into a relative label for today, yesterday or the day
 * before yesterday, and returns any other day unchanged. The input and the reference days are each
 * turned into local-midnight milliseconds through GregorianCalendar and compared for equality, so
 * only the calendar day matters.
 */
package com.norveza.bookshelf.readhistory.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateLabelUtil {

    public static String getDateLabel(String targetUpdateDate) {
        // The input must split on '-' into at least three numeric parts; otherwise the indexing or
        // parseInt throws.
        if(parseDateToMillis(targetUpdateDate) == parseDateToMillis(getDayBeforeYesterday())) {
            return "前天";
        }else if(parseDateToMillis(targetUpdateDate) == parseDateToMillis(getYesterday())) {
            return "昨天";
        }else if(parseDateToMillis(targetUpdateDate) == parseDateToMillis(getTodayData())) {
            return "今天";
        }else {
            return targetUpdateDate;
        }
    }

    public static String formatDate(long time, String format) {
        Date targetDate = new Date(time);
        return new SimpleDateFormat(format).format(targetDate);
    }

    public static long now() {
        return new GregorianCalendar().getTimeInMillis();
    }

    public static String getTodayData() {
        return formatDate(now(), "yyyy-MM-dd");
    }

    public static String getYesterday() {
        // One day is 86,400,000 ms. The result is formatted back to a day string, so the time of
        // day drops out.
        return formatDate(now() - 24 * 60 * 60 * 1000, "yyyy-MM-dd");
    }

    public static String getDayBeforeYesterday() {
        return formatDate(now() - 24 * 60 * 60 * 1000 - 24 * 60 * 60 * 1000, "yyyy-MM-dd");
    }

    public static long parseDateToMillis(String date) {
        String[] temp = date.split("-");
        return parseYmdToMillis(temp[0], temp[1], temp[2]);
    }

    public static long parseYmdToMillis(String year, String month, String day) {
        // Calendar months are zero-based, so a month field of 03 becomes 2.
        return ymdToMillis(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
    }

    public static long ymdToMillis(int year, int month, int day) {
        return new GregorianCalendar(year, month, day).getTimeInMillis();
    }
}
