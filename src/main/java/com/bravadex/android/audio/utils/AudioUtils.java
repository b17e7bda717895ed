/*
 * Checks whether a path names an existing file and splits a count of seconds into zero-padded
 * hour, minute and second strings.
 */
package com.bravadex.android.audio.utils;

import android.text.TextUtils;

import java.io.File;

public class AudioUtils {

    public static boolean isFileExist(String filePath) {
        // Null or empty paths and any exception from the check give false.
        boolean isExist = false;
        try {
            if (!TextUtils.isEmpty(filePath)) {
                isExist = (new File(filePath)).exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * 得到小时
     *
     * @param timer
     *            时间
     * @return 两位的小时字符串
     */
    public static String formatHours(long timer) {
        // Whole days are dropped first: 90061 s leaves 3661, giving 01 here, and 01 and 01 from
        // formatMinutes and formatSeconds.
        long timeNum = timer % (24 * 60 * 60);
        String hours = String.valueOf(timeNum / (60 * 60));
        return padTwoDigits(hours);
    }

    /**
     * 得到分钟
     *
     * @param timer
     *            时间
     * @return 两位的分钟字符串
     */
    public static String formatMinutes(long timer) {
        long timeNum = timer % (24 * 60 * 60);
        String minutes = String.valueOf(timeNum % (60 * 60) / 60);
        return padTwoDigits(minutes);
    }

    /**
     * 得到秒数
     *
     * @param timer
     *            时间
     * @return 两位的秒数字符串
     */
    public static String formatSeconds(long timer) {
        long timeNum = timer % (24 * 60 * 60);
        String seconds = String.valueOf(timeNum % (60 * 60) % 60);
        return padTwoDigits(seconds);
    }

    /**
     * 两位数在个位前补0 , 例如1 --》01
     *
     * @param time 数字字符串
     * @return 补位后的字符串
     */
    private static String padTwoDigits(String time) {
        // Only one-character strings are padded, so a negative input stays as it is: -5 seconds
        // gives "-5", which already has two characters.
        if (time.length() == 1) {
            return "0" + time;
        } else {
            return time;
        }
    }
}
