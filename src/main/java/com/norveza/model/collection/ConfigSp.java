/*
 * Reads and writes app-wide settings and timestamps in the "config" preferences file. Three
 * timestamps hold the wall-clock time of the last bookmark update check, font list update and user
 * info update. The boolean flags are read with a default of true, so each reads true until
 * something stores false.
 */
package com.norveza.model.collection;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.support.global.AppLog;

public class ConfigSp {

    private static ConfigSp sInstance;

    private ConfigSp() {
    }

    /**
     * The instance is created lazily on the first call and reused after that. Only the bookmark
     * time methods need it; every other method is static.
     */
    public static ConfigSp getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigSp();
        }
        return sInstance;
    }

    /**
     * Returns 0 until saveUpdateBookMarkTime has run once.
     */
    public long getLastUpdateBookMarkTime() {
        return SharedPrefsUtils.getLong2("config", "lastUpdateBookMarkTime", 0L);
    }

    /**
     * Stores the current wall-clock time in milliseconds. It always returns true, whatever the
     * write does.
     */
    public boolean saveUpdateBookMarkTime() {
        AppLog.i("SpConfig", "saveUpdateBookMarkTime() 记录检查书籍更新的时间");
        SharedPrefsUtils.putLong("config", "lastUpdateBookMarkTime", System.currentTimeMillis());
        return true;
    }

    public static void setSkinWindow(boolean last) {
        SharedPrefsUtils.putBoolean("config", "skin_window", last);
    }

    public static boolean isSkinWindow() {
        // Returns true until setSkinWindow(false) has been stored.
        return SharedPrefsUtils.getBoolean2("config", "skin_window", true);
    }

    public static boolean isRecordHint() {
        return SharedPrefsUtils.getBoolean2("config", "isRecordHint", true);
    }

    public static long getLastUpdateFontListTime() {
        return SharedPrefsUtils.getLong2("config", "lastUpdateFontListTime", 0L);
    }

    public static boolean saveUpdateFontListTime() {
        SharedPrefsUtils.putLong("config", "lastUpdateFontListTime", System.currentTimeMillis());
        return true;
    }

    public static boolean saveUpdateUserInfoTime(boolean forUpdate) {
        // Passing true stores 0 rather than the current time, which is the same value an unset
        // long timestamp reads back as elsewhere in this class.
        SharedPrefsUtils.putLong("config", "lastUpdateUserInfoTime", forUpdate ? 0 : System.currentTimeMillis());
        return true;
    }

    public static boolean isUserCouponFirstHave() {
        // Returns true until setUserCouponFirstHave stores false.
        return SharedPrefsUtils.getBoolean2("config", "is_user_coupon_first_have", true);
    }

    public static boolean setUserCouponFirstHave(boolean first) {
        SharedPrefsUtils.putBoolean("config", "is_user_coupon_first_have", first);
        return true;
    }
}
