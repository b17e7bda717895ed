/*
 * Shows the splash ad after a screen unlock. It mirrors SplashHelper but uses launch type unlock,
 * type 3 in loadSplash and its own sp_unlock_splash_setting preferences. onScreenEvent routes
 * event 1 to showUnlockSplash while the app is in the foreground, and event 3 to recordShowTime.
 * showUnlockSplash returns early when ProtocolDisplayManager.needShowProtocol() is true, the user
 * is not present, or there is no top activity, and then it applies the SplashFilter checks. The
 * onCacheShow callback checks the daily limit and the interval before caching the ad and opening
 * HotSplashActivity.
 */
package com.norveza.splash;

import android.app.Activity;
import android.content.Intent;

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
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.ForegroundMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnlockSplashManager {
    private static final boolean DEBUG = AppConfig.DEBUG;

    public static void showUnlockSplash() {
        //check protocol
        if (ProtocolDisplayManager.needShowProtocol()) {
            return;
        }

        if (!ScreenBroadcastReceiver.isUserPresent()) {
            return;
        }

        Activity activity = ActivityStack.getTopActivity();
        // With no activity on the stack there is nothing to start HotSplashActivity from, so the
        // attempt is reported with code 2.
        if (activity == null) {
            SplashReporter.reportEvent("unlock", 2, "应用已经退出MainActivity");
            return;
        }

        // Unlike the hot path, tracking here runs for any top activity, including SplashActivity,
        // and it runs before the filter checks.
        SplashActivity.trackLaunch("unlock");

        // 检查是否是被过滤的activity
        if (SplashFilter.shouldSkipSplash(activity)) {
            return;
        }

        // 检查是否要求跳过本次开屏
        if (SplashFilter.consumeSkipFlag()) {
            return;
        }


        // The skip mark is consumed only after the filter passes, so a mark set by
        // SplashFilter.markSkipNext survives a filtered attempt.
        showUnlockSplashAd(activity);
    }

    private static void showUnlockSplashAd(final Activity activity) {
        SplashAdRecord splashAdRecord = new SplashAdRecord() {
            @Override
            public void onCacheShow(SplashAdData adData) {
                if (adData == null) {
                    return;
                }

                if (DEBUG) {
                    int currentDayCount = SharedPrefsUtils.getInt2(SP_UNLOCK_SPLASH_SETTING, "one_day_show_times" + DateUtils.getDateSuffix(), 0);
                    ToastHelper.showShortToast("已显示次数" + currentDayCount + ",本次限制次数:" + adData.getLimitCount());
                }

                // 条件一：当前次数是否用完
                if (isDailyLimitReached(adData.getLimitCount())) {
                    SplashReporter.reportEvent("unlock", 0, "当天次数用完");
                    return;
                }

                // 条件二：与上次间隔
                if (!isIntervalElapsed(adData.getChanceCount())) {
                    SplashReporter.reportEvent("unlock", 1, "未到距离上次的显示时间");
                    return;
                }

                CacheHelper.putObject("splash_data", adData);
                Intent intent = new Intent(activity, HotSplashActivity.class);
                intent.putExtra("launch_type", "unlock");
                // Uses plain startActivity rather than the optional-new-task launch that the hot
                // path uses.
                ActivityLauncher.startActivity(activity, intent);
                ActivityLauncher.clearTransition();// 去除切换动画
                super.onCacheShow(adData);
            }
        };

        SplashManager splashManager = new SplashManager(splashAdRecord);
        splashManager.loadSplash(3);
    }

    private static final String SP_UNLOCK_SPLASH_SETTING = "sp_unlock_splash_setting";

    /**
     * Counts live in sp_unlock_splash_setting, apart from the hot-splash counts. A missing count
     * reads as 0, so a limit of 0 is already reached.
     */
    public static boolean isDailyLimitReached(int limit) {
        String key = "one_day_show_times" + DateUtils.getDateSuffix();
        int currentCount = SharedPrefsUtils.getInt2(SP_UNLOCK_SPLASH_SETTING, key, 0);
        return currentCount >= limit;
    }

    public static void incrementDailyShowCount() {
        String key = "one_day_show_times" + DateUtils.getDateSuffix();
        int currentCount = SharedPrefsUtils.getInt2(SP_UNLOCK_SPLASH_SETTING, key, 0);
        SharedPrefsUtils.putInt(SP_UNLOCK_SPLASH_SETTING, key, currentCount + 1);

    }

    public static void recordShowTime() {
        String key = "last_show_time" + DateUtils.getDateSuffix();
        SharedPrefsUtils.putLong(SP_UNLOCK_SPLASH_SETTING, key, System.currentTimeMillis());
    }

    /**
     * Callers pass getChanceCount() as the interval in seconds, checked against this class's own
     * last-show time. A missing time reads as 0 and passes. For example, a 60 s interval with the
     * last show 90,000 ms ago gives 90000 >= 60000, so the result is true.
     */
    public static boolean isIntervalElapsed(long intervalSeconds) {
        String key = "last_show_time" + DateUtils.getDateSuffix();
        long lastTime = SharedPrefsUtils.getLong2(SP_UNLOCK_SPLASH_SETTING, key, 0l);
        long currentTime = System.currentTimeMillis();
        long diff = Math.abs(currentTime - lastTime);
        return diff >= intervalSeconds * 1000L; // 转换为毫秒
    }

    public static void clearStaleSettings() {
        Map<String, ?> settingMap = SharedPrefsUtils.getAll2(SP_UNLOCK_SPLASH_SETTING);
        if (settingMap == null || settingMap.isEmpty()) {
            return;
        }

        // Removal waits until after the loop, and entries found before a logged exception are
        // still removed.
        List<String> clearNames = new ArrayList();

        Set<? extends Map.Entry<String, ?>> entrySet = settingMap.entrySet();
        try {
            for (Map.Entry<String, ?> entry : entrySet) {
                String key = entry.getKey();
                if (SplashHelper.isStaleKey(key, "one_day_show_times")) {
                    clearNames.add(key);
                }
                if (SplashHelper.isStaleKey(key, "last_show_time")) {
                    clearNames.add(key);
                }
            }
        } catch (Exception e) {
            AppLog.errorTrace("UnlockSplashManager", e);
        }

        if (!clearNames.isEmpty()) {
            for (String name : clearNames) {
                SharedPrefsUtils.remove(SP_UNLOCK_SPLASH_SETTING, name);
            }
        }
    }

    /**
     * 屏幕事件回调：为 1 时若应用在前台则尝试展示解锁开屏，为 3 时记录当前时间
     */
    public static void onScreenEvent(int arg) {
        // Other event values are ignored, and event 1 does nothing while the app is in the
        // background.
        if (1 == arg) {
            if (ForegroundMonitor.getInstance().isForeground()) {
                UnlockSplashManager.showUnlockSplash();
            }
        } else if (3 == arg) {
            UnlockSplashManager.recordShowTime();
        }
    }
}
