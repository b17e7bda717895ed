/*
 * Thin wrappers over SharedPrefsUtils that read, write or remove single values, each named by a
 * preferences file and a key. Getters pass a fallback for keys that hold nothing. Some key schemes
 * are shared with other classes: saveTempCatalog builds the same bid##uid##sourceId##type key that
 * FileUtils2.clearCatalogCache splits, and WebpSupportChecker uses the WebP state accessors.
 */
package com.norveza.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;

public class AppPrefs {

    /**
     * Stores show under soft_update_is_show and returns false whatever was stored.
     */
    public static boolean markSoftUpdateShown(Context context, boolean show) {
        SharedPrefsUtils.putBoolean("config", "soft_update_is_show", show);
        return false;
    }

    public static boolean isVersionUpdateBookshelfMove() {
        // true is the fallback, so this reads true until resetVersionUpdateBookshelfMove or
        // another writer stores false.
        return SharedPrefsUtils.getBoolean2("config", "version_update_bookshelf_move", true);
    }

    public static void resetVersionUpdateBookshelfMove() {
        SharedPrefsUtils.putBoolean("config", "version_update_bookshelf_move", false);
    }

    public static int getVersionUpdatePushNoPrompt(Context context) {
        // -1 << 31 evaluates to Integer.MIN_VALUE, the fallback when the key has no stored value.
        return SharedPrefsUtils.getInt2("config", "version_update_push_no_prompt", -1 << 31);
    }

    public static void setVersionUpdatePushNoPrompt(Context context, int prompt) {
        SharedPrefsUtils.putInt("config", "version_update_push_no_prompt", prompt);
    }

    public static int getVersionUpdateRedTipInSetting() {
        return SharedPrefsUtils.getInt2("config", "version_update_red_tip_in_setting", -1 << 31);
    }

    public static void setVersionUpdateRedTipInSetting(int prompt) {
        SharedPrefsUtils.putInt("config", "version_update_red_tip_in_setting", prompt);
    }

    public static void saveTempCatalog(Context context, String bid, String uid, String sourceId, String type) {
        // Segments are joined with "##" in the order bid, uid, sourceId, type, and a null or empty
        // sourceId becomes an empty segment, e.g. "b1##u1####2". The entry under that key in the
        // tempcatalog file is then removed.
        String key = bid + "##" + uid + "##" + (TextUtils.isEmpty(sourceId) ? "" : sourceId) + "##" + type;
        SharedPrefsUtils.remove("tempcatalog", key);
    }

    public static void setWebpSupportState(String key, int state) {
        // The key argument is appended to the fixed prefix with no separator, so
        // "WebPSupportState" is stored as "webp_support_stateWebPSupportState".
        SharedPrefsUtils.putInt("webp_support_state", "webp_support_state" + key, state);
    }

    public static int getWebpSupportState(String key) {
        // Fallback 0 means no stored result, which WebpSupportChecker.loadWebpSupportState reports
        // as false.
        return SharedPrefsUtils.getInt2("webp_support_state", "webp_support_state" + key, 0);
    }

    public static void setYunyingRedDotShowTime(Context context, String key, long value) {
        SharedPrefsUtils.putLong("YUNYING_RED_DOT", "show_time_" + key, value);
    }

    public static long getYunyingRedDotShowTime(Context context, String key) {
        return SharedPrefsUtils.getLong2("YUNYING_RED_DOT", "show_time_" + key, -1);
    }

    public static void setBookShelfRecommendEndTime(String userId, long time) {
        SharedPrefsUtils.putLong("book_shelf_recommend_end_time", "uid_" + userId, time);
    }

    public static void setNewSyncBookmarkTime(Context context, long time) {
        SharedPrefsUtils.putLong("sync_bookmark", "new_sync_bookmark_t", time);
    }

    public static long getNewSyncBookmarkTime(Context context) {
        return SharedPrefsUtils.getLong2("sync_bookmark", "new_sync_bookmark_t", 0);
    }

    public static void clearSyncBookmarkTime(Context context) {
        // Removes sync_bookmark_t, a different key from the new_sync_bookmark_t removed by
        // clearNewSyncBookmarkTime.
        SharedPrefsUtils.remove("sync_bookmark", "sync_bookmark_t");
    }

    public static void clearNewSyncBookmarkTime(Context context) {
        SharedPrefsUtils.remove("sync_bookmark", "new_sync_bookmark_t");
    }

    public static String getMonthlyTicketUpdateFlag(String uid) {
        // uid is appended directly to the key, so each user has a separate flag, and the fallback
        // is the empty string.
        return SharedPrefsUtils.getString2("monthly_ticket", "key_monthly_ticket_update_flag" + uid, "");
    }

    public static void setAppLive(String data) {
        SharedPrefsUtils.putString("com.norveza.controller_preferences", "key_app_live", data);
    }

    public static String getAppLive() {
        return SharedPrefsUtils.getString2("com.norveza.controller_preferences", "key_app_live", "");
    }

    public static int getPersonalListDataUpdateFlag(String type, int personalListDefaultType) {
        // type is itself the key, and the caller's default comes back when nothing is stored.
        return SharedPrefsUtils.getInt2("personal_list_data_update_flag", type, personalListDefaultType);
    }

    public static void setOperateDialogShowTimes(String uid, int time) {
        SharedPrefsUtils.putInt("operate_dialog_show_times", uid, time);
    }

    public static int getOperateDialogShowTimes(String uid, int time) {
        // The second argument is only the fallback and is never written.
        return SharedPrefsUtils.getInt2("operate_dialog_show_times", uid, time);
    }

    public static void setAppUpgradeInfo(String data) {
        SharedPrefsUtils.putString("app_upgrade_info", "key_app_upgrade_info", data);
    }
}
