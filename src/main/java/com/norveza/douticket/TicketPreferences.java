/*
 * Keeps per-user dou ticket reminder state in the "com.norveza.controller_preferences"
 * preferences, and buildKey names each entry as userId, "_" and a suffix. One boolean marks an
 * expiring-ticket reminder as pending. Each reminder kind, item or push, keeps two timestamp slots
 * holding its last two reminder times. saveRemindTimes shifts those slots, and shouldShowRedPoint
 * compares them with an interval in hours to decide whether the red dot appears.
 */
package com.norveza.douticket;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.support.global.AppLog;

/**
 * 豆券提醒设置类
 */

public class TicketPreferences {

    /**
     * 设置将要过期豆券提醒记录
     * @param userId            用户id
     * @param isTicketRemind    whether remind
     */
    public static void setTicketRemind(String userId, boolean isTicketRemind){
        SharedPrefsUtils.putBoolean("com.norveza.controller_preferences", buildKey(userId, "ticketItemRemind"), isTicketRemind);
    }

    /**
     * 将要过期的豆券是否需要提醒
     * @param userId    用户id
     * @return          它的值表示是否需要提醒，true-需要提醒
     */
    public static boolean isTicketRemind(String userId){
        // Returns false for a user whose flag was never written.
        return SharedPrefsUtils.getBoolean2("com.norveza.controller_preferences", buildKey(userId, "ticketItemRemind"), false);
    }

    /**
     * 是否需要添加小红点
     * @param userId    用户id
     * @return          它的值表示用户是否处于豆券推送提醒状态，true：显示小红点
     */
    public static boolean shouldPushRemind(String userId) {
        // The stored push interval defaults to 72 hours, and type 1 selects the push timestamp
        // slots.
        int pushInterval = SharedPrefsUtils.getInt2("com.norveza.controller_preferences", "ticketPushIntervalHour", 72);
        return shouldShowRedPoint(userId, 1, pushInterval);
    }

    /**
     * 是否需要添加小红点
     * @param userId        用户id
     * @param remindType    提醒类型，2-使用条目提醒的时间记录，其它-使用推送提醒的时间记录
     * @param interval      推送两次提醒之间的最小时间间隔（小时）
     * @return              它的值表示用户是否处于豆券推送提醒状态，true：显示小红点
     */
    public static boolean shouldShowRedPoint(String userId, int remindType, int interval) {
        long time = System.currentTimeMillis();
        boolean shouldShowRedPoint = true;
        // Hours become milliseconds; the 60L keeps the product in long arithmetic, e.g. 72 gives
        // 259,200,000.
        long intervalTime = interval * 60L * 60 * 1000;

        boolean isItemRemind = remindType == 2;
        String remindFlag1 = buildKey(userId, isItemRemind ? "ticketItemTime_1" : "ticketPushTime_1");
        String remindFlag2 = buildKey(userId, isItemRemind ? "ticketItemTime_2" : "ticketPushTime_2");
        // A slot that was never saved reads as 0 and counts as not recorded.
        long remind1Time = SharedPrefsUtils.getLong2("com.norveza.controller_preferences", remindFlag1, 0);
        long remind2Time = SharedPrefsUtils.getLong2("com.norveza.controller_preferences", remindFlag2, 0);

        long interval1 = time - remind1Time;
        long interval2 = time - remind2Time;
        // Item reminders hide the dot when the newest time is within the interval; push reminders
        // hide it only when both times are recorded and both lie within it. Example with 72h:
        // pushes 10h and 50h ago give false, while 10h and 80h ago give true.
        if (isItemRemind ? remind2Time > 0 && interval2 < intervalTime : remind1Time > 0 && remind2Time > 0 && interval1 < intervalTime && interval2 < intervalTime) {
            shouldShowRedPoint = false;
        }

        AppLog.info("jdoe", "add red point: " + shouldShowRedPoint + ", interval=" + interval
                + ", interval_1= " + (interval1 / (float) (60 * 60 * 1000)) + ", interval_2= " + (interval2 / (float) (60 * 60 * 1000)));
        return shouldShowRedPoint;
    }

    /**
     * 保存用户两次提醒的时间
     * @param userId        用户id
     * @param remindType    提醒类型，2-使用条目提醒的时间记录，其它-使用推送提醒的时间记录
     */
    public static void saveRemindTimes(String userId, int remindType) {
        boolean isItemRemind = remindType == 2;
        String remindFlag1 = buildKey(userId, isItemRemind ? "ticketItemTime_1" : "ticketPushTime_1");
        String remindFlag2 = buildKey(userId, isItemRemind ? "ticketItemTime_2" : "ticketPushTime_2");
        long remind1Time = SharedPrefsUtils.getLong2("com.norveza.controller_preferences", remindFlag1, 0);
        long remind2Time = SharedPrefsUtils.getLong2("com.norveza.controller_preferences", remindFlag2, 0);

        long currentTime = System.currentTimeMillis();
        // The newer time moves into slot 1 and now goes into slot 2, which drops the old slot 1
        // value. Example: (t1, t2) becomes (t2, now).
        SharedPrefsUtils.putLong("com.norveza.controller_preferences", remindFlag1, remind2Time);
        SharedPrefsUtils.putLong("com.norveza.controller_preferences", remindFlag2, currentTime);

        AppLog.info("jdoe", "saveRemindTimes: time1=" + remind1Time + ", time2= " + remind2Time
                + " --> time1= " + remind2Time + ", time2= " + currentTime);
    }

    /**
     * 连接key
     * @param key       key
     * @param suffix    后缀
     * @return          连接后的字符串
     */
    public static String buildKey(String key, String suffix) {
        // Example: "u1" and "ticketPushTime_1" give "u1_ticketPushTime_1"; a null userId becomes
        // "null_" under Java string concatenation.
        return key + "_" + suffix;
    }
}
