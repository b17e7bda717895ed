/*
 * Wraps the app's persisted flags and small records in static getters and setters over
 * SharedPrefsUtils, grouped by store name. "config" holds the notification switches, shortcut,
 * recent-reading and font values. "tips" holds the channel records, tip flags and install version.
 * Separate stores hold the shield-ip status, the ticket flag and the stay-user record. Getters
 * supply a default when a key is absent, so the notification switches read as on until turned off.
 * recordVersionChange writes the current channel and moves the older value aside, and the
 * comparison methods read both back.
 */
package com.norveza.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.event.EventRefreshNew;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class AppPrefs {
    public static final String CONFIG = "config";
    public static final String NOTIFICATION_REMIND = "notificationRemind";
    private static final String NOTIFICATION_TICKET_EXPIRED_REMIND = "notification_ticket_expired_Remind";
    private static final String NOTIFICATION_UNREAD_MESSAGE_REMIND = "notification_unread_message_Remind";
    private static final String NOTIFICATION_ACTION_REMIND = "notification_action_Remind";
    private static final String MONTHLY_AUTO_BUY = "monthly_auto_buy";
    private static final String KEY_COMMON_TIPS = "tips";
    private static final String KEY_COMMON_DOU_TICKET = "dou_ticket";
    private static final String KEY_COMMON_DOU_TICKET_IS_ADDED = "is_dou_ticket_added";

    public static void enableNotificationRemind(Context context) {
        setNotificationRemind(context, true);
    }

    public static void disableNotificationRemind(Context context) {
        setNotificationRemind(context, false);
    }

    public static boolean isNotificationRemindEnabled(Context context) {
        // Defaults to true, so reminders are on until disableNotificationRemind stores false.
        boolean isOpen = SharedPrefsUtils.getBoolean2(CONFIG, NOTIFICATION_REMIND, true);
        return isOpen;
    }

    private static void setNotificationRemind(Context context, boolean isOpen) {
        SharedPrefsUtils.putBoolean(CONFIG, NOTIFICATION_REMIND, isOpen);
    }

    /**
     * 是否打开了阅读券过期提醒的开关
     */
    public static boolean isTicketExpiredRemindEnabled() {
        boolean isOpen = SharedPrefsUtils.getBoolean2(CONFIG, NOTIFICATION_TICKET_EXPIRED_REMIND, true);
        return isOpen;
    }

    /**
     * 是否打开了有未读消息提醒的开关
     */
    public static boolean isUnreadMessageRemindEnabled() {
        return SharedPrefsUtils.getBoolean2(CONFIG, NOTIFICATION_UNREAD_MESSAGE_REMIND, true);
    }

    public static void setUnreadMessageRemind(boolean isOpen) {
        SharedPrefsUtils.putBoolean(CONFIG, NOTIFICATION_UNREAD_MESSAGE_REMIND, isOpen);
    }

    /**
     * 是否打开了活动等消息推送的开关
     */
    public static boolean isActionRemindEnabled(Context context) {
        boolean isOpen = SharedPrefsUtils.getBoolean2(CONFIG, NOTIFICATION_ACTION_REMIND, true);
        return isOpen;
    }

    public static void enableActivityPush() {
        AppLog.i("CheckPushMessageService", "打开了活动推送的开关");
        setActionRemind(true);
    }

    public static void disableActivityPush() {
        AppLog.i("CheckPushMessageService", "关闭了活动推送的开关");
        setActionRemind(false);
    }

    private static void setActionRemind(boolean isOpen) {
        SharedPrefsUtils.putBoolean(CONFIG, NOTIFICATION_ACTION_REMIND, isOpen);
    }

    public static void enableMonthlyAutoBuy() {
        AppLog.i("CheckPushMessageService", "打开了包月自动续费的开关");
        setMonthlyAutoBuy(true);
    }

    public static void disableMonthlyAutoBuy() {
        AppLog.i("CheckPushMessageService", "关闭了包月自动续费的开关");
        setMonthlyAutoBuy(false);
    }

    private static void setMonthlyAutoBuy(boolean isOpen) {
        SharedPrefsUtils.putBoolean(CONFIG, MONTHLY_AUTO_BUY, isOpen);
    }

    /**
     * 桌面快捷方式设置
     */
    private static final String CREATED_SHOR_CUT = "isCreatedShorCut";

    /**
     * False until markShortcutCreated stores true; nothing in this class sets it back.
     */
    public static boolean isShortcutCreated() {
        return SharedPrefsUtils.getBoolean2(CONFIG, CREATED_SHOR_CUT, false);
    }

    public static void markShortcutCreated() {
        SharedPrefsUtils.putBoolean(CONFIG, CREATED_SHOR_CUT, true);
    }

    private static final String VERSION_CHANGE = "versionchange";
    private static final String PRE_VERSION = "preversion";

    /**
     * 版本变更记录设置
     */
    public static boolean isVersionChanged() {
        // The value under VERSION_CHANGE is the channel string written by recordVersionChange.
        // Returns true when it differs from AppConfig.getChannel(), so it stays true until
        // recordVersionChange has run for the current channel.
        String value = SharedPrefsUtils.getString2(KEY_COMMON_TIPS, VERSION_CHANGE, "");
        return !AppConfig.getChannel().equals(value);
    }

    public static boolean hasVersionChangeRecord() {
        String value = SharedPrefsUtils.getString2(KEY_COMMON_TIPS, VERSION_CHANGE, "");
        return !TextUtils.isEmpty(value);
    }

    /**
     * Copies the stored value into PRE_VERSION and writes the current channel in a single putAll,
     * so both keys change together. For example, stored "A" with current "B" leaves preversion "A"
     * and versionchange "B". A second call then gives preversion "B".
     */
    public static void recordVersionChange() {
        String preVersionValue = SharedPrefsUtils.getString2(KEY_COMMON_TIPS, VERSION_CHANGE, "");
        Map<String, Object> map = new HashMap<String, Object>(16);
        map.put(PRE_VERSION, preVersionValue);
        map.put(VERSION_CHANGE, AppConfig.getChannel());
        SharedPrefsUtils.putAll(KEY_COMMON_TIPS, map);
    }

    /**
     * Orders with String.compareTo against the recorded value, falling back to the current channel
     * when nothing is recorded. For example, "5.2" against a stored "5.1" gives a positive result
     * and returns true; an equal string returns false.
     */
    public static boolean isVersionNewerThanRecorded(String version) {
        String value = SharedPrefsUtils.getString2(KEY_COMMON_TIPS, VERSION_CHANGE, AppConfig.getChannel());
        return version.compareTo(value) > 0;
    }

    /**
     * Uses the same ordering against PRE_VERSION, but inclusively: it returns true when version
     * sorts at or before the previous record, so equal strings return true.
     */
    public static boolean isVersionNotNewerThanPreversion(String version) {
        String preVersionValue = SharedPrefsUtils.getString2(KEY_COMMON_TIPS, PRE_VERSION, AppConfig.getChannel());
        return version.compareTo(preVersionValue) <= 0;
    }

    public static String getPreVersion() {
        return SharedPrefsUtils.getString2(KEY_COMMON_TIPS, PRE_VERSION, "");
    }

    public static boolean isPreVersionEmpty() {
        return TextUtils.isEmpty(getPreVersion());
    }


    private static final String SHOWED_NEW_VERSION_TIP = "showedNewVersionTip";

    public static boolean isNewVersionTipShown() {
        return SharedPrefsUtils.getBoolean2(KEY_COMMON_TIPS, SHOWED_NEW_VERSION_TIP, false);
    }
    private static final String KEY_FIRST_START_AGOO = "KEY_FIRST_START_AGOO";
    public static boolean isFirstStartAgoo() {
        // Defaults to true until setFirstStartAgoo stores false.
        return SharedPrefsUtils.getBoolean2(KEY_COMMON_TIPS, KEY_FIRST_START_AGOO, true);
    }
    public static void setFirstStartAgoo(boolean firstStartAgoo) {
        SharedPrefsUtils.putBoolean(KEY_COMMON_TIPS,KEY_FIRST_START_AGOO,firstStartAgoo);
    }


    public static void setNewVersionTipShown(boolean showedNewVersionTip) {
        SharedPrefsUtils.putBoolean(KEY_COMMON_TIPS, SHOWED_NEW_VERSION_TIP, showedNewVersionTip);
    }

    /**
     * Shield Ip 准入状态
     */
    public static void setShieldIpStatus(long status) {
        SharedPrefsUtils.putLong("check_shieldip_time", "shield_ip_status", status);
    }

    /**
     * Kept as a long in its own "check_shieldip_time" store; returns -1 when nothing has been
     * saved.
     */
    public static long getShieldIpStatus() {
        return SharedPrefsUtils.getLong2("check_shieldip_time", "shield_ip_status", -1);
    }

    public static boolean isDouTicketAdded() {
        return SharedPrefsUtils.getBoolean2(KEY_COMMON_DOU_TICKET, KEY_COMMON_DOU_TICKET_IS_ADDED, false);
    }

    public static void setDouTicketAdded(boolean isDouTicketAdded) {
        SharedPrefsUtils.putBoolean(KEY_COMMON_DOU_TICKET, KEY_COMMON_DOU_TICKET_IS_ADDED, isDouTicketAdded);
        // The event is posted only after the flag is stored, so a refresh triggered by it follows
        // the write.
        EventBus.post(new EventRefreshNew());
    }

    /**
     * Writes all three values with one putAll into the "stay_user" store, replacing the earlier
     * entries under those keys.
     */
    public static void saveStayUserInfo(String userId, String isQualified, String actId) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("user_id", userId);
        map.put("isQualified", isQualified);
        map.put("actId", actId);
        SharedPrefsUtils.putAll("stay_user", map);
    }

    /**
     * Returns true only when all of these hold: the caller's id and qualification are non-empty,
     * the stored user id, qualification and act id are all non-empty, and both the id and the
     * qualification match. The stored act id must be present but is not compared.
     */
    public static boolean isStayUserQualified(String nowUserId, String nowIsQualified) {
        String userId = SharedPrefsUtils.getString2("stay_user", "user_id", "");
        String isQualified = SharedPrefsUtils.getString2("stay_user", "isQualified", "");
        String actId = SharedPrefsUtils.getString2("stay_user", "actId", "");
        if (!TextUtils.isEmpty(nowUserId) && !TextUtils.isEmpty(nowIsQualified) && !TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(isQualified) && !TextUtils.isEmpty(actId)) {
            return TextUtils.equals(nowUserId, userId) && TextUtils.equals(nowIsQualified, isQualified);
        }
        return false;
    }

    public static String getStayActId() {
        return SharedPrefsUtils.getString2("stay_user", "actId", "");
    }

    /**
     * 近期打开的书籍阅读
     */
    public static final String READ_RECENTLY_OPEN = "open_recently_read_book";

    public static boolean isRecentlyReadOpened() {
        return SharedPrefsUtils.getBoolean2(CONFIG,
                READ_RECENTLY_OPEN, false);
    }

    public static void enableRecentlyRead() {
        setRecentlyRead(true);
    }

    public static void disableRecentlyRead() {
        setRecentlyRead(false);
    }

    private static void setRecentlyRead(Boolean open) {
        SharedPrefsUtils.putBoolean(CONFIG, READ_RECENTLY_OPEN, open);
    }

    private static final String FONT_NAME = "read_font_name_2";

    public static String getFontName() {
        return SharedPrefsUtils.getString2(CONFIG, FONT_NAME, "");
    }

    public static void setFontName(String fontName) {
        SharedPrefsUtils.putString(CONFIG, FONT_NAME, fontName);
    }

    /**
     * Set to true by recordInstallVersion; nothing in this class resets it.
     */
    public static boolean isFirstInstall;

    /**
     * Treats the app as freshly installed when there is neither a channel record nor a stored
     * install_version. It then stores the current version code, so later calls skip this branch.
     */
    public static void recordInstallVersion(Context context) {
        if (!AppPrefs.hasVersionChangeRecord() && !SharedPrefsUtils.contains2(KEY_COMMON_TIPS, "install_version")) {
            isFirstInstall = true;
            SharedPrefsUtils.putLong(KEY_COMMON_TIPS, "install_version", getVersionCode(context));
        }

    }

    /**
     * Reads this package's version code, using getLongVersionCode on Android P and later and the
     * int versionCode before that. Returns 0 if the lookup throws NameNotFoundException.
     */
    private static long getVersionCode(Context context) {
        long versionCode = 0;
        // 获取软件版本信息
        PackageManager pm = context.getApplicationContext().getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = pi.getLongVersionCode();
            } else {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 是否跟随系统日夜间模式
     */
    public static boolean isFollowSystemNightMode() {
        // Read from a different store than CONFIG, with false as the default.
        return SharedPrefsUtils.getBoolean2("com.norveza.controller_preferences", "follow_system_night_mode", false);
    }
}
