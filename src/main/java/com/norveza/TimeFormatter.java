/*
 * Splits a count of seconds into two-digit hour, minute and second strings. Each getter first
 * drops whole days, so hours wrap at 24: for example, 90061 gives "01", "01", "01".
 */
package com.norveza;

public class TimeFormatter {

    public static String getHours(long sTime) {
        long day2 = sTime % 86400;
        return padTwoDigits(String.valueOf(day2 / 3600));
    }

    public static String getMinutes(long sTime) {
        long day2 = sTime % 86400;
        long hour3 = day2 % 3600;
        return padTwoDigits(String.valueOf(hour3 / 60));
    }

    public static String getSeconds(long sTime) {
        long day2 = sTime % 86400;
        long hour3 = day2 % 3600;
        long minute4 = hour3 % 60;
        return padTwoDigits(String.valueOf(minute4));
    }

    /**
     * Only one-character strings are padded: "7" becomes "07", while "12" and a negative "-5" stay
     * as they are.
     */
    private static String padTwoDigits(String time) {
        if (time.length() == 1) {
            return "0" + time;
        }
        return time;
    }

}
