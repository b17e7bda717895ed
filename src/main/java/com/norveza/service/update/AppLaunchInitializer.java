/*
 * Runs one-time setup on the first launch after the app version changes. initOnLaunch checks
 * AppPrefs for a version change, runs setupFirstRun, and then records the change. It then adds a
 * launcher shortcut to SplashActivity unless AppPrefs says one was made or the launcher already
 * has one with the app name. setupFirstRun resets per-version prefs and, when an earlier
 * version-change record exists, marks the guide as shown and reassigns the channel.
 */
package com.norveza.service.update;

import android.content.Context;
import android.content.Intent;

import com.bravadex.android.utils.ShortcutUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.CommonParams;
import com.norveza.common.AppPrefs;
import com.norveza.account2.AccountUtil;
import com.norveza.controller.main.R;
import com.norveza.activity.introduction.IntroductionPage;
import com.norveza.splash.SplashActivity;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.StatusDispatcher;
import com.norveza.y4.common.file.ReadSettings;
import com.norveza.y4.view.AutoPageTurningMode;

/**
 * App 启动初始化器。
 */
public class AppLaunchInitializer {

    /**
     * 版本变化后执行首次启动初始化，并按需创建桌面快捷方式。
     * <p>
     * 不允许并行调用。
     */
    public static synchronized void initOnLaunch() {
        Context context = NorvezaApplication.getContext();

        if (AppPrefs.isVersionChanged()) {
            setupFirstRun();
            // Runs only after setupFirstRun, so every AppPrefs read inside that method happens
            // before this launch's change is recorded.
            AppPrefs.recordVersionChange();
            // Both checks must fail before a shortcut is made: the stored flag covers later
            // version changes and the launcher lookup avoids a duplicate icon.
            if (!AppPrefs.isShortcutCreated()
                    && !ShortcutUtils.hasShortcut(context, context.getString(R.string.app_name))) {
                ShortcutUtils.createShortcut(context, R.string.app_name,
                        R.drawable.icon, Intent.ACTION_MAIN,
                        SplashActivity.class.getName(), null, null,
                        0);
                // Stored right after creation, so the next version change skips the shortcut step.
                AppPrefs.markShortcutCreated();
            }
        }
    }

    private static void setupFirstRun() {
        // The guide flag and channel are set only when AppPrefs already holds a version-change
        // record; channel mode 1 is set before the lookup, and listeners then get event 1 with the
        // new channel.
        if (AppPrefs.hasVersionChangeRecord()) {
            IntroductionPage.markGuideShown();
            CommonParams.setChannelMode(1);
            String channel = CommonParams.getChannelForVersion(AppConfig.getChannel());
            CommonParams.setChannel(channel);
            StatusDispatcher.getInstance().notifyListeners(1, channel);
        }
        AppPrefs.recordInstallVersion(AppContextHolder.getApplication());
        AppPrefs.setNewVersionTipShown(false);
        // 重置超级VIP请求记录
        AccountUtil.setSuperUserRequestFlag("");

        // The config reset and the switch to smooth auto page turning happen only when
        // isVersionNewerThanRecorded returns true for this threshold.
        if (AppPrefs.isVersionNewerThanRecorded("210813")) {

            AppConfigManager.getInstance().resetConfig();

            ReadSettings readSettings = ReadSettings.getInstance(AppContextHolder.getApplication());
            readSettings.setAutoPageTurning(AutoPageTurningMode.AUTO_MODE_SMOOTH.ordinal());
        }
    }
}
