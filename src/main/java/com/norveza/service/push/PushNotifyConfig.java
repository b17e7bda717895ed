/*
 * Keeps push notification settings in the shared preferences file config and in static fields.
 * These are the operation push date and shown count, the daily maximum taken from the injected
 * callback, and the notification icons.
 */
package com.norveza.service.push;

import com.bravadex.android.utils.SharedPrefsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供配置
 */
class PushNotifyConfig {

    /**
     * Both icon ids stay 0 until setNotificationIcon runs, and NotificationHelper reads them for
     * every notification.
     */
    private static int smallIconRes;
    private static int largeIconRes;

    static String getOpPushDate() {
        return SharedPrefsUtils.getString2("config", "OpPushDate", "");
    }

    static int getDayMaxPush() {
        return PushCallbackHolder.getDayMaxPush();
    }

    static int getOpPushShowedTimes() {
        return SharedPrefsUtils.getInt2("config", "opPushShowedTimes", 0);
    }

    static void saveOpPushState(String date, int showedTimes) {
        // The date and the count are written together in one putAll call.
        Map<String, Object> params = new HashMap<>();
        params.put("OpPushDate", date);
        params.put("opPushShowedTimes", showedTimes);
        SharedPrefsUtils.putAll("config", params);
    }

    static void setNotificationIcon(int smallIcon, int largeIcon) {
        smallIconRes = smallIcon;
        largeIconRes = largeIcon;
    }

    static int getSmallIconRes() {
        return smallIconRes;
    }

    static int getLargeIconRes() {
        return largeIconRes;
    }

}
