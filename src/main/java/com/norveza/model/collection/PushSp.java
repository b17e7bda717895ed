/*
 * Keeps push-notification state in the "push_app" preferences file. This covers a check interval,
 * the last check time, arbitrary named ints, and the package and time of the last notification
 * click. Reads fall back to 0 or an empty string when nothing is stored. getClickNotifyTime can
 * convert an int-typed stored value to a long the first time it reads one.
 */
package com.norveza.model.collection;

import com.bravadex.android.utils.SharedPrefsUtils;

import java.util.HashMap;
import java.util.Map;

public class PushSp {

    public static void setIntervalTime(long time) {
        SharedPrefsUtils.putLong("push_app", "intervalTime", time);
    }

    public static void saveLastCheckTime() {
        SharedPrefsUtils.putLong("push_app", "lastCheckTime", System.currentTimeMillis());
    }

    public static void setPushInt(String key, int value) {
        SharedPrefsUtils.putInt("push_app", key, value);
    }

    public static int getPushInt(String key) {
        // Any key that was never stored reads as 0.
        return SharedPrefsUtils.getInt2("push_app", key, 0);
    }

    public static String getClickPackageName() {
        return SharedPrefsUtils.getString2("push_app", "clickPackageName", "");
    }

    public static void setClickPackageName(String clickPackageName) {
        SharedPrefsUtils.putString("push_app", "clickPackageName", clickPackageName);
    }

    public static long getClickNotifyTime() {
        long clickTime = 0;
        // If reading the key as a long throws, the code reads it again as an int, rewrites it as a
        // long so later reads succeed on the first attempt, and returns that value. If both reads
        // throw, it returns 0.
        try {
            clickTime = SharedPrefsUtils.getLong2("push_app", "clickNotifyTime", 0L);
        } catch (Exception e) {
            try {
                long intTime = SharedPrefsUtils.getInt2("push_app", "clickNotifyTime", 0);
                SharedPrefsUtils.putLong("push_app", "clickNotifyTime", intTime);
                clickTime = intTime;
            } catch (Exception ex) {
            }
        }
        return clickTime;
    }

    public static void setClickNotifyTime(long clickNotifyTime) {
        SharedPrefsUtils.putLong("push_app", "clickNotifyTime", clickNotifyTime);
    }

    public static void resetClickInfo() {
        // Both click fields are reset in a single putAll call. The time goes back to 0 and the
        // package name to an empty string, which are the same values the getters return when
        // nothing is stored.
        Map<String, Object> all = new HashMap<>(16);
        all.put("clickNotifyTime", 0L);
        all.put("clickPackageName", "");
        SharedPrefsUtils.putAll("push_app", all);
    }
}
