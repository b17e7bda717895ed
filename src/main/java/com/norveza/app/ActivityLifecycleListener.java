/*
 * Tracks every Activity through its lifecycle: it keeps ActivityStack and the night mask in step
 * with created, resumed, paused and destroyed activities, and reports page appear and disappear
 * events. When the app follows the system night setting, it switches the skin as the system uiMode
 * changes. Night handling starts at creation and runs again through the ConfigChangeListener that
 * BaseActivity subclasses receive. The lastUiMode field is shared by all activities, so a mode
 * already handled for one activity is skipped for the next. notifyForegroundChanged passes the
 * foreground flag to push, splash and uninstall reporting, and to bookmark sync once the protocol
 * no longer needs showing.
 */
package com.norveza.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.app.BaseActivity;
import com.norveza.app.utils.PerfTracker;
import com.norveza.base.FeatureSwitch;
import com.norveza.bookshelf.bookmark.sync.BookmarkSyncManager;
import com.norveza.bookshelf.protocol.ProtocolDisplayManager;
import com.norveza.common.AppPrefs;
import com.norveza.database.model.DbUserInfo;
import com.norveza.home.MainActivity;
import com.norveza.model.collection.ConfigSp;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.service.UninstallHelper;
import com.norveza.service.push.PushAgent;
import com.norveza.skin.intent.SkinChangeUtil;
import com.norveza.splash.SplashHelper;
import com.norveza.support.global.app.ActivityForegroundWatcher;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.ui.NightModeHelper;

/** 监听Activity的生命周期，便于管理. */
public class ActivityLifecycleListener extends ActivityForegroundWatcher {

    // 上次处理过的 uiMode 夜间模式标志，避免重复处理
    private int lastUiMode = 0;

    /**
     * 每次创建Activity都会回调该方法.
     *
     * @param activity 创建的Activity
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        // Pushed on creation; removal happens at pause when the activity is finishing, and again
        // at destroy.
        ActivityStack.pushActivity(activity);

        Configuration config = activity.getResources().getConfiguration();
        // fromStack is false here, so a new activity with the same night flag as the last one
        // handled changes nothing.
        applyNightMode(activity, config, false);

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setEventListener(new BaseActivity.ConfigChangeListener() {
                @Override
                public void onConfigChanged(Activity activity, Configuration newConfig, boolean fromStack) {
                    applyNightMode(activity, newConfig, fromStack);
                }
            });
        }
    }

    /**
     * 适配系统设置白天或黑夜.
     *
     * @param activity 当前 Activity
     * @param newConfig 当前生效的 Configuration
     * @param fromStack 为 true 时不论模式是否变化都处理
     */
    private void applyNightMode(Activity activity, Configuration newConfig, boolean fromStack) {
        // Keeps only the night bits: UI_MODE_NIGHT_YES (0x20), UI_MODE_NIGHT_NO (0x10) or
        // UI_MODE_NIGHT_UNDEFINED (0). Example: uiMode 0x21 gives 0x20.
        int currentMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // fromStack 为 false 时，且 currentMode 为 0 或 currentMode 与 lastUiMode 相同，不需要做任何处理
        if (!fromStack && (currentMode == 0 || lastUiMode == currentMode)) {
            return;
        }
        // lastUiMode is stored before the follow-system check, so a mode seen while following is
        // off still counts as handled. Turning following on later acts only on the next different
        // mode or on a fromStack call.
        lastUiMode = currentMode;
        if (!AppPrefs.isFollowSystemNightMode()) {
            return;
        }

        boolean isNight = currentMode == Configuration.UI_MODE_NIGHT_YES;
        // 系统夜间模式与当前皮肤的夜间模式不一致时才切换
        boolean systemIsNight = SkinSettingManager.getInstance().isNightMode();
        // Example: the system reports night (0x20) while the skin manager says day, so isNight is
        // true and systemIsNight is false; the skin is switched and the event reports switch=true.
        // When both agree, nothing is switched or tracked.
        if (isNight != systemIsNight) {
            // Activity 实现了 BaseActivity.Callback2 则交给它处理，否则用 SkinChangeUtil 进行处理
            if (activity instanceof BaseActivity.Callback2) {
                ((BaseActivity.Callback2) activity).onFinish();
            } else {
                SkinChangeUtil.changeToSavedSkin(null);
            }

            // 上报跟随系统切换夜间模式的事件
            TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
            event.setPageId("page_virtual").setSpm("night_mode.switch").setActionId("system_night_mode").setSwitch(isNight);

            TrackerManager.getInstance().track(event);
        }
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        super.onActivityDestroyed(activity);
        ActivityStack.removeActivity(activity);
        // Removes the mask that onActivityResumed applies on each resume.
        NightModeHelper.removeNightMask(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);

        // Page tracking is skipped only when debug mode and hint recording are both on. Otherwise
        // the first value of getPageUTParams is the page name passed to onPageAppear.
        if (!FeatureSwitch.isDebugMode() || !ConfigSp.isRecordHint()) {
            if (activity instanceof BaseActivity) {
                Pair pageInfo = ((BaseActivity) activity).getPageUTParams();
                if (pageInfo != null) {
                    TrackerManager.getInstance().onPageAppear((String) pageInfo.first);
                }
            }
        }
        // show read back window
        if (!(activity instanceof MainActivity)) {
            // MainActivity never triggers the read-back dialog; every other resumed activity asks
            // the presenter, which decides on its own.
            ReaderOperationPresenter.INSTANCE.showReadBackDialogIfNeed(activity);
        }

        NightModeHelper.applyNightMask(activity);
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        super.onActivityPaused(activity);

        // A finishing activity leaves the stack and loses its mask already at pause, before
        // onActivityDestroyed repeats both calls.
        if (activity.isFinishing()) {
            ActivityStack.removeActivity(activity);
            NightModeHelper.removeNightMask(activity);
        }

        if (!FeatureSwitch.isDebugMode() || !ConfigSp.isRecordHint()) {
            if (activity instanceof BaseActivity) {
                Pair pageInfo = ((BaseActivity) activity).getPageUTParams();
                if (pageInfo != null) {
                    TrackerManager.PageEvent pageEvent = new TrackerManager.PageEvent();
                    // first is the page name and second the spm count; an activity implementing
                    // PropertyCallback can add properties before onPageDisappear sends the event.
                    pageEvent.setPageName((String) pageInfo.first).setSpmCnt((String) pageInfo.second);
                    if (activity instanceof TrackerManager.PropertyCallback) {
                        ((TrackerManager.PropertyCallback) activity).onUtWithProperty(pageEvent);
                    }
                    TrackerManager.getInstance().onPageDisappear(pageEvent);
                }
            }
        }
    }

    @Override
    protected void notifyForegroundChanged(Activity activity, boolean fresh) {
        super.notifyForegroundChanged(activity, fresh);
        // Every helper below gets the same flag; when fresh is false, uninstall is reported and
        // PerfTracker marks the app as in the background.
        startServicesIfFresh(fresh);
        updatePushState(fresh);
        clearCacheIfFresh(fresh);

        SplashHelper.handleHotSplash(activity, fresh);
        // Bookmark sync and the user check wait while the protocol still needs showing; the flag
        // reaches the sync as "1" or "0".
        if (!ProtocolDisplayManager.needShowProtocol()) {
            saveUserBookmarks(activity, fresh ? "1" : "0");
            syncUserInfo();
        }
    }

    private void startServicesIfFresh(boolean fresh) {
        if (!fresh) {
            UninstallHelper.reportUninstallAsync();
        }
    }

    private void updatePushState(boolean fresh) {
        PushAgent.onForegroundChanged(AppContextHolder.getApplication(), fresh);
    }

    private void clearCacheIfFresh(boolean fresh) {
        if (!fresh) {
            PerfTracker.markAppBackground();
        }
    }

    private void saveUserBookmarks(Activity activity, String fresh) {
        // Syncing needs a network connection and a non-anonymous user; otherwise nothing happens.
        if (NetworkUtils.isNetworkConnected()) {
            DbUserInfo user = AccountManagerProvider.getInstance().getUserInfo();
            if (!AccountUtil.isAnonymous(user)) {
                // 书签同步
                BookmarkSyncManager.getInstance().syncBookmarks(user, fresh);
            }
        }
    }

    private void syncUserInfo() {
        if (NetworkUtils.isNetworkConnected()) {
            AccountUtil.isAnonymous(AccountManagerProvider.getInstance().getUserInfo());
        }
    }
}
