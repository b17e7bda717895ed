/*
 * Shows the hot-launch splash ad and keeps its show count and last-show time in the
 * sp_hot_splash_setting preferences. showHotSplash runs the gate checks. showHotSplashAd then asks
 * SplashManager to load type 2, and in the onCacheShow callback it checks the daily limit and the
 * interval before caching the ad under splash_data and opening HotSplashActivity. The count and
 * time keys end with DateUtils.getDateSuffix(), so values stored under an earlier suffix stop
 * counting, and clearStaleSettings deletes them. UnlockSplashManager also uses isStaleKey for its
 * own preferences.
 */
package com.norveza.splash;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bravadex.android.utils.DateUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.ad.splash.SplashAdData;
import com.norveza.ad.splash.SplashAdRecord;
import com.norveza.ad.splash.SplashManager;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.protocol.ProtocolDisplayManager;
import com.norveza.cache.CacheHelper;
import com.norveza.service.ScreenBroadcastReceiver;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 热启动开屏广告展示管理。
 */
public class SplashHelper {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 处理热启动逻辑
     */
    public static void showHotSplash(Activity activity) {

        if (ProtocolDisplayManager.needShowProtocol()) {
            return;
        }

        // 锁屏不展示
        if (ScreenBroadcastReceiver.isScreenOff() || ScreenBroadcastReceiver.isScreenOnPending()) {
            return;
        }

        // trackLaunch runs before the filter and skip checks, so skipped attempts are still
        // tracked; SplashActivity itself is not tracked here.
        if (activity.getClass() != SplashActivity.class) {
            SplashActivity.trackLaunch("hot");
        }

        // 检查是否是被过滤的activity
        if (SplashFilter.shouldSkipSplash(activity)) {
            return;
        }


        // 检查是否要求跳过本次开屏
        if (SplashFilter.consumeSkipFlag()) {
            return;
        }

        // This line is reached only when the filter passed and no skip mark was pending. The mark
        // is read after the filter, so a filtered attempt leaves it set for the next one.
        showHotSplashAd(activity);
    }

    private static void showHotSplashAd(final Activity activity) {
        SplashAdRecord splashAdRecord = new SplashAdRecord() {
            @Override
            public void onCacheShow(SplashAdData adData) {
                if (adData == null) {
                    return;
                }

                if (DEBUG) {
                    int currentDayCount = SharedPrefsUtils.getInt2("sp_hot_splash_setting", "one_day_show_times" + DateUtils.getDateSuffix(), 0);
                    ToastHelper.showShortToast("已显示次数" + currentDayCount + ",本次限制次数:" + adData.getLimitCount());
                }

                // 条件一：当前次数是否用完
                if (isDailyLimitReached(adData.getLimitCount())) {
                    // Both rejections report to SplashReporter with code 0 or 1 and return before
                    // super.onCacheShow, leaving the counters unchanged.
                    SplashReporter.reportEvent("hot", 0, "当天次数用完");
                    return;
                }

                // 条件二：与上次间隔
                if (!isIntervalElapsed(adData.getChanceCount())) {
                    SplashReporter.reportEvent("hot", 1, "未到距离上次的显示时间");
                    return;
                }

                // The ad is cached under splash_data before HotSplashActivity is started with
                // launch_type hot.
                CacheHelper.putObject("splash_data", adData);
                Intent intent = new Intent(activity, HotSplashActivity.class);
                intent.putExtra("launch_type", "hot");
                ActivityLauncher.startActivityWithOptionalNewTask(activity, intent, true);
                ActivityLauncher.clearTransition();
                super.onCacheShow(adData);
            }
        };

        SplashManager splashManager = new SplashManager(splashAdRecord);
        splashManager.loadSplash(2);
    }

    // ---- 热启动开屏的偏好设置读写 ----

    private static final String SP_HOT_SPLASH_SETTING = "sp_hot_splash_setting";

    /**
     * With no stored count the value read is 0, so a limit of 0 is already reached. For example, a
     * limit of 3 with 3 stored shows returns true.
     */
    public static boolean isDailyLimitReached(int limit) {
        String key = "one_day_show_times" + DateUtils.getDateSuffix();
        int currentCount = SharedPrefsUtils.getInt2(SP_HOT_SPLASH_SETTING, key, 0);
        return currentCount >= limit;
    }

    /**
     * The read and the write use the same suffixed key, so the first call under a new suffix
     * stores 1.
     */
    public static void incrementDailyShowCount() {
        String key = "one_day_show_times" + DateUtils.getDateSuffix();
        int currentCount = SharedPrefsUtils.getInt2(SP_HOT_SPLASH_SETTING, key, 0);
        SharedPrefsUtils.putInt(SP_HOT_SPLASH_SETTING, key, currentCount + 1);
    }

    public static void recordShowTime() {
        String key = "last_show_time" + DateUtils.getDateSuffix();
        SharedPrefsUtils.putLong(SP_HOT_SPLASH_SETTING, key, System.currentTimeMillis());
    }

    /**
     * Callers pass adData.getChanceCount() as intervalSeconds. A missing time reads as 0, so the
     * interval counts as elapsed. For example, a 30 s interval with the last show 10,000 ms ago
     * gives 10000 < 30000, so the result is false. Math.abs keeps the difference positive if the
     * clock moved back.
     */
    public static boolean isIntervalElapsed(long intervalSeconds) {
        String key = "last_show_time" + DateUtils.getDateSuffix();
        long lastTime = SharedPrefsUtils.getLong2(SP_HOT_SPLASH_SETTING, key, 0l);
        long currentTime = System.currentTimeMillis();
        long diff = Math.abs(currentTime - lastTime);
        return diff >= intervalSeconds * 1000L;
    }

    public static void clearStaleSettings() {
        Map<String, ?> settingMap = SharedPrefsUtils.getAll2(SP_HOT_SPLASH_SETTING);
        if (settingMap == null || settingMap.isEmpty()) {
            return;
        }

        // Keys are gathered first and removed after the loop, so the entry set is not walked while
        // entries are being removed. Keys found before a logged exception are still removed.
        List<String> clearNames = new ArrayList<>();

        Set<? extends Map.Entry<String, ?>> entrySet = settingMap.entrySet();
        try {
            for (Map.Entry<String, ?> entry : entrySet) {
                String key = entry.getKey();
                if (isStaleKey(key, "one_day_show_times")) {
                    clearNames.add(key);
                }
                if (isStaleKey(key, "last_show_time")) {
                    clearNames.add(key);
                }
            }
        } catch (Exception e) {
            AppLog.errorTrace("HotSplashManager", e);
        }

        if (!clearNames.isEmpty()) {
            for (String name : clearNames) {
                SharedPrefsUtils.remove(SP_HOT_SPLASH_SETTING, name);
            }
        }
    }

    /**
     * Returns true when the key contains the prefix and the text after the prefix's length differs
     * from the current suffix. For example, one_day_show_times plus an earlier suffix is stale,
     * while the same prefix plus the current suffix is kept.
     */
    static boolean isStaleKey(String key, String prefix) {
        if (key.contains(prefix)) {
            return !TextUtils.equals(key.substring(prefix.length()), DateUtils.getDateSuffix());
        }
        return false;
    }

    /**
     * isHot 为 true 时尝试展示热启动开屏，否则记录当前时间
     */
    public static void handleHotSplash(Activity activity, boolean isHot) {
        // When isHot is false, only the last-show time is stamped, which restarts the interval
        // that isIntervalElapsed checks.
        if (isHot) {
            showHotSplash(activity);
        } else {
            recordShowTime();
        }
    }
}
