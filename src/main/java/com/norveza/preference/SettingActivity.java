/*
 * Builds the main settings list (push settings entry, cache clearing, app update status, app-store
 * rating, version info and, for VIP users, an account exit row), plus a footer showing the current
 * user id. Row clicks arrive at intercept, which dispatches by key. The update row's text, red dot
 * and click listener are set later by refreshUpdateItem, once the scheduled update check runs its
 * UI-thread task. Account exit runs in stages: the confirm dialog shows a progress dialog, and
 * onAccountExited, reached through handleMessage for message 0, refreshes data, posts an account
 * event and closes the screen.
 */
package com.norveza.preference;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.utils.ClipboardHelper;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.android.utils.event.EnableRefreshAccountEvent;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.log.AppInfo;
import com.norveza.base.toast.ToastHelper;
import com.norveza.common.AppPrefs;
import com.norveza.common.SplashNotifier;
import com.norveza.common.utils.FileUtils2;
import com.norveza.controller.main.R;
import com.norveza.service.update.UpdateChecker;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.SafeHandler;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

// 系统设置
public class SettingActivity extends PreferenceActivity implements Preference.ValueGuard, Preference.InterceptListener,
        SafeHandler.MessageListener {
    // 账号
    private static final String KEY_ACCOUNT_ITEM = "account_item";
    // 清理缓存
    private static final String KEY_CLEAN_CACHE_ITEM = "clean_cache_item";
    // 打开最近阅读
    private static final String KEY_OPEN_RECENTLY_READ_BOOK = "open_recently_read_book";
    // 版本信息
    private static final String KEY_VERSION_MSG_ITEM = "version_msg_item";
    // 应用更新
    private static final String KEY_CHECK_APP_UPDATE_ITEM = "check_app_update_item";
    // 消息通知
    private static final String KEY_PUSH_NOTIFY_ITEM = "push_notify_item";
    // 去应用市场好评
    private static final String KEY_HIGH_PRAISE = "high_praise_item";

    /**
     * Created in onCreate with this activity as its MessageListener, so messages it delivers end
     * up in handleMessage.
     */
    private SafeHandler mHandler;

    @Override
    public void handleMessage(Message msg) {
        // Only what == 0 is handled, running the account-exit completion; other codes are ignored.
        switch (msg.what) {
            case 0:
                onAccountExited();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_setting));
        mHandler = new SafeHandler(this);
        // The scheduled task later calls refreshUpdateItem, which looks the update row up by key
        // and skips all changes if it is not found.
        scheduleUpdateCheck();

        addUidFooter();
    }

    @Override
    protected List<Preference> buildPreferenceItems() {
        final List<Preference> preferences = new ArrayList<>();

        // 消息通知
        Preference pushNotify = new Preference(this, KEY_PUSH_NOTIFY_ITEM)
                .setInterceptListener(this)
                .setBottomPlaceholderVisible(true)
                .setDividerVisible(false)
                .setFirstDividerVisible(false)
                .setTitle(getString(R.string.setting_push_notify))
                .setArrowVisible(true);
        preferences.add(pushNotify);

        // 清理缓存
        Preference cleanCache = new Preference(this, KEY_CLEAN_CACHE_ITEM)
                .setInterceptListener(this)
                .setTitle(getString(R.string.setting_clear_cache))
                .setDividerVisible(true)
                .setArrowVisible(true)
                .setFirstDividerVisible(false);
        preferences.add(cleanCache);

        // 更新
        Preference appUpdate = new Preference(this, KEY_CHECK_APP_UPDATE_ITEM)
                .setTitle(getString(R.string.setting_app_update))
                .setRightText(getString(R.string.setting_app_already_new))  // 已是最新状态
                .setArrowVisible(false)
                .setFirstDividerVisible(false)
                .setDividerVisible(true);
        // The update row starts with the already-up-to-date text and no intercept listener;
        // refreshUpdateItem switches both once the update check reports a newer version.
        preferences.add(appUpdate);

        // 去应用市场好评
        Preference highPraise = new Preference(this, KEY_HIGH_PRAISE)
                .setInterceptListener(this)
                .setTitle(getString(R.string.account_high_praise))
                .setArrowVisible(true)
                .setFirstDividerVisible(false)
                .setDividerVisible(true);
        preferences.add(highPraise);

        // 版本信息
        boolean bottomPlaceholderVisible = AccountUtil.isVip(AccountManagerProvider.getInstance().getCurrentUser());
        Preference versionMsgItem = new Preference(this, KEY_VERSION_MSG_ITEM)
                .setInterceptListener(this)
                .setTitle(getString(R.string.about_version_msg))
                .setBottomPlaceholderVisible(bottomPlaceholderVisible)
                .setArrowVisible(true)
                .setDividerVisible(false)
                .setFirstDividerVisible(false);
        preferences.add(versionMsgItem);

        // For non-VIP users no row with KEY_ACCOUNT_ITEM exists, which onAccountExited checks
        // before doing anything.
        if (bottomPlaceholderVisible) {
            // 账号管理和退出
            Preference account = new ExitPreference(this, KEY_ACCOUNT_ITEM)
                    .setLayoutResId(R.layout.preference_exit)
                    .setDividerVisible(false)
                    .setFirstDividerVisible(false)
                    .setInterceptListener(this);
            preferences.add(account);
        }
        return preferences;
    }

    @Override
    public boolean accept(Preference item, Object newValue) {
        // newValue must be a Boolean; unboxing a non-Boolean or null throws. Only the
        // recently-read key changes anything, and every key returns true.
        boolean value = (boolean) newValue;
        switch (item.getKey()) {
            case KEY_OPEN_RECENTLY_READ_BOOK:
                if (value) {
                    AppPrefs.enableRecentlyRead();
                } else {
                    AppPrefs.disableRecentlyRead();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean intercept(Preference item) {
        // Dispatches by row key; every path returns true except the rating row without a network
        // connection, which returns false after showing the network error toast.
        switch (item.getKey()) {
            case KEY_CLEAN_CACHE_ITEM:
                clearCache();
                break;
            case KEY_CHECK_APP_UPDATE_ITEM:
                checkForAppUpdate();
                break;
            case KEY_HIGH_PRAISE:
                if (!NetworkUtils.isConnected(AppContextHolder.getApplication())) {
                    ToastHelper.showNetError();
                    return false;
                }
                // Any exception while opening the market, such as ActivityNotFoundException when
                // no app handles market: URIs, is caught and reported with a no-market toast.
                try {
                    SplashNotifier.notifySplash(8, "");
                    Uri uri = Uri.parse("market://details?id="
                            + NorvezaApplication.getContext().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastHelper.showShortToast(getString(R.string.no_app_market));
                    e.printStackTrace();
                }
                break;
            case KEY_VERSION_MSG_ITEM:
                // A version row click does nothing beyond returning true.
                break;
            case KEY_PUSH_NOTIFY_ITEM:
                ActivityLauncher.startActivity(this, new Intent(this, PushSettingActivity.class));

                // 设置-点击-推送
                TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
                // The spm is the app id followed by a fixed suffix naming the push entry.
                ctrlEvent.setPageId("page_personal_setting").setSpmCnt(TrackerIds.SPM_PERSONAL_SETTING).setActionId
                        ("push_clk").setSpm(AppInfo.getAppId() + ".12854514.push.enter");
                TrackerManager.getInstance().track(ctrlEvent);
                break;
            case KEY_ACCOUNT_ITEM:
                // VIP status is checked again at click time, so the exit dialog opens only if the
                // user is still VIP.
                if (AccountUtil.isVip(AccountManagerProvider.getInstance().getCurrentUser())) {
                    showExitAccountDialog();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Inflates the footer with bottomLayout as the layout parent but not attached to it, then
     * hands it to setBottomView; the user id is read once here, so both the label and the copied
     * text reflect the user at creation time.
     */
    private void addUidFooter() {
        // 显示uid
        final String userId = AccountUtil.getCurrentUserId();
        LayoutInflater inflater = LayoutInflater.from(this);
        View uidView = inflater.inflate(R.layout.setting_bottom_uid, bottomLayout, false);
        TextView userIdTv = (TextView) uidView.findViewById(R.id.userid);
        userIdTv.setText("uid：" + userId);
        uidView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardHelper clipboardHelper = ClipboardHelper.create(SettingActivity.this);
                clipboardHelper.setText(userId);
                ToastHelper.showShortToast("复制成功");
                return true;
            }
        });
        setBottomView(uidView);
    }

    /**
     * 调度检查应用更新状态
     */
    public void scheduleUpdateCheck() {
        // The task runs with UI_THREAD status so refreshUpdateItem can touch the list rows; it
        // passes tr through unchanged.
        UpdateChecker.getInstance().scheduleTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tr) {
                // 刷新最新的软件升级信息
                refreshUpdateItem();
                return tr;
            }
        });
    }

    /**
     * Sets the update row from the cached check result. With a newer version it shows the has-new
     * text, attaches this activity as click listener, marks the update as shown, and shows the red
     * dot only when the stored red-tip version differs from the target: stored 120 with target 121
     * shows the dot, stored 121 hides it. Without a newer version it restores the default text,
     * removes the listener and hides the dot.
     */
    private void refreshUpdateItem() {
        Application application = AppContextHolder.getApplication();
        UpdateChecker updateChecker = UpdateChecker.getInstance();
        boolean hasNewVersion = updateChecker.hasNewVersion(false);
        Preference appUpdate = findPreferenceByKey(KEY_CHECK_APP_UPDATE_ITEM);
        if (appUpdate != null) {
            if (hasNewVersion) {
                appUpdate.setRightText(getString(R.string.setting_app_has_new));
                appUpdate.setInterceptListener(this);
                // Fully qualified because the imported AppPrefs names a different class in
                // com.norveza.common.
                com.norveza.common.utils.AppPrefs.markSoftUpdateShown(application, true);
                int targetVersion = UpdateChecker.getInstance().getTargetVersion(false);
                appUpdate.setRedPointVisible(com.norveza.common.utils.AppPrefs.getVersionUpdateRedTipInSetting()
                        != targetVersion);
            } else {
                appUpdate.setRightText(getString(R.string.setting_app_already_new));
                appUpdate.setInterceptListener(null);
                appUpdate.setRedPointVisible(false);
                com.norveza.common.utils.AppPrefs.markSoftUpdateShown(application, false);
            }
        }
    }

    /**
     * 检查软件更新
     */
    private void checkForAppUpdate() {
        // Only when tryStartUpdate returns true does the row switch to the new-version state.
        if (UpdateChecker.getInstance().tryStartUpdate(false, true)) {
            showNewVersionState();
        }
    }

    /**
     * Hides the red dot and records the target version as the dismissed red-tip version, so later
     * refreshUpdateItem calls keep the dot hidden until the target version changes.
     */
    private void showNewVersionState() {
        Preference appUpdate = findPreferenceByKey(KEY_CHECK_APP_UPDATE_ITEM);
        if (appUpdate != null) {
            appUpdate.setRightText(getString(R.string.setting_app_has_new));
            appUpdate.setRedPointVisible(false);
            com.norveza.common.utils.AppPrefs.setVersionUpdateRedTipInSetting(
                    UpdateChecker.getInstance().getTargetVersion(false));
        }
    }

    private void showExitProgress() {
        showProgressDialog("正在退出");
    }

    private void onAccountExited() {
        // The guard is the presence of the account row, so the whole completion is skipped when it
        // is absent; the row is looked up a second time for notifyChanged.
        if (findPreferenceByKey(KEY_ACCOUNT_ITEM) != null) {
            findPreferenceByKey(KEY_ACCOUNT_ITEM).notifyChanged();
            // 刷新数据
            refreshData();
            // Posts EnableRefreshAccountEvent for other subscribers, then dismisses the progress
            // shown by showExitProgress before the toast and finish.
            EventBus.post(new EnableRefreshAccountEvent());
            dismissProgressDialog();
            showMsg("账号已安全退出");
            finish();
        }

    }

    private void showExitAccountDialog() {
        SqAlertDialog.Builder alertDialogBuilder = new SqAlertDialog.Builder(SettingActivity.this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.exit_account))
                .setMessage(getResources().getString(R.string.exit_confirm))
                .setGravity(Gravity.CENTER);
        // Cancel has no listener; only the positive exit button acts, by calling showExitProgress.
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.exit_account),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showExitProgress();
                            }
                        })
                .setLayoutStyle(0).show2();
    }

    private void clearCache() {
        // The progress dialog stays up until the clear callback fires, and then one more second.
        showProgressDialog(getString(R.string.setting_clear_cache_now));
        FileUtils2.clearCache(SettingActivity.this, new FileUtils2.OnFinishCallback() {
            @Override
            public void onFinish() {
                Runnable callback = new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showMsg(getString(R.string.setting_clear_cache_success));
                    }
                };
                // Posting to the main handler keeps the dismiss and toast on the main thread
                // whichever thread onFinish is called on, and the 1000 ms delay keeps the progress
                // dialog visible for one extra second.
                TaskScheduler.getInstance().getMainHandler().postDelayed(callback, 1000);
            }
        });
    }

    @Override
    public Pair<String, String> getPageUTParams() {
        // Page id and spm match those used for the push-entry click event in intercept.
        return new Pair<>("page_personal_setting", TrackerIds.SPM_PERSONAL_SETTING);
    }
}
