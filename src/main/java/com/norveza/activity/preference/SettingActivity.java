/*
 * Builds the settings screen's rows and turns row clicks into actions: opening sub-screens,
 * clearing the cache, checking for an update, rating the app in the store and logging out. The
 * rows from createPreferenceItems are handed to the PreferenceActivity base, and
 * interceptItemClick dispatches on each row's key. onCreate hands the update service a UI-thread
 * task that refreshes the update row once the service runs it. Logout goes through AccountManager,
 * whose callback posts MSG_LOGOUT_DONE to the SplashHandler so the follow-up work runs from
 * handleMessage. A footer shows the user id and copies it on long press.
 */
package com.norveza.activity.preference;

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

import com.bravadex.android.utils.ClipboardUtils;
import com.bravadex.android.utils.event.bus.EventBusHelper;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskContext;
import com.norveza.account.AccountCallback;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.app.AppEnvironment;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.ui.dialog.Dialog;
import com.norveza.android.utils.event.EnableRefreshAccountEvent;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.SplashHandler;
import com.norveza.base.common.utils.CommonUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.info.AppInfo;
import com.norveza.common.AppLogUtils;
import com.norveza.common.CommonSettings;
import com.norveza.common.utils.AppUpdateHelper;
import com.norveza.common.utils.CacheCleaner;
import com.norveza.controller.main.R;
import com.norveza.flutter.FlutterNavigator;
import com.norveza.service.update.AppUpdateService;
import com.norveza.statistics.PageUtConstants;
import com.norveza.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * App设置页
 */
public class SettingActivity extends PreferenceActivity implements
        PreferenceItem.ChangeListener, PreferenceItem.ClickListener, SplashHandler.HandlerCallback {

    /**账户*/
    private static final String ACCOUNT_ITEM_KEY = "account_item";

    /**消息推送*/
    private static final String PUSH_NOTIFY_ITEM_KEY = "push_notify_item";

    /**清楚缓存*/
    private static final String CLEAN_CACHE_ITEM_KEY = "clean_cache_item";

    /**隐私设置*/
    private static final String PRIVACY_SETTING_KEY = "privacy_setting";

    /**检查更新*/
    private static final String CHECK_APP_UPDATE_ITEM_KEY = "check_app_update_item";

    /**版本信息*/
    private static final String VERSION_MSG_ITEM_KEY = "version_msg_item";

    /**给个好评*/
    private static final String HIGH_PRAISE_ITEM_KEY = "high_praise_item";

    /**功能：启动设置页面打开 打开最近阅读*/
    private static final String OPEN_RECENTLY_READ_BOOK_KEY = "open_recently_read_book";

    /**退出标识*/
    private static final int MSG_LOGOUT_DONE = 0;
    /**
     * Created in onCreate with this activity as its callback; the logout callback posts to it
     * instead of doing the follow-up work itself.
     */
    private SplashHandler mHandler;

    @Override
    public void handleMessage(Message msg) {
        // Only MSG_LOGOUT_DONE is acted on; any other message code is ignored.
        if (msg.what == MSG_LOGOUT_DONE) {
            onLogoutFinished();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_setting));
        // The handler is created before anything that can start a logout, so the callback in
        // logoutAccount always finds it set.
        mHandler = new SplashHandler(this);
        checkAppUpdateStatus();
        addUidFooter();
    }

    /**
     * List order is display order. The update row starts with no click listener, and
     * refreshUpdateItem adds one only once a newer version is known. The exit row is added only
     * for a logged-in account.
     */
    @Override
    protected List<PreferenceItem> createPreferenceItems() {
        List<PreferenceItem> settingItems = new ArrayList<>();

        settingItems.add(new PreferenceItem(this, PUSH_NOTIFY_ITEM_KEY)
                .setClickListener((PreferenceItem.ClickListener) this)
                .setTopSpaceVisible(true).setTopLineVisible(false).setBottomLineVisible(false)
                .setTitle(getString(R.string.setting_push_notify))
                .setArrowVisible(true));

        settingItems.add(new PreferenceItem(this, CLEAN_CACHE_ITEM_KEY)
                .setClickListener((PreferenceItem.ClickListener) this)
                .setTitle(getString(R.string.setting_clear_cache))
                .setTopLineVisible(true).setArrowVisible(true).setBottomLineVisible(false));
        settingItems.add(new PreferenceItem(this, PRIVACY_SETTING_KEY)
        .setClickListener((PreferenceItem.ClickListener) this)
        .setTitle(getString(R.string.setting_privacy))
        .setArrowVisible(true).setTopLineVisible(true).setBottomLineVisible(false));
        settingItems.add(new PreferenceItem(this, CHECK_APP_UPDATE_ITEM_KEY)
                .setTitle(getString(R.string.setting_app_update))
                .setSummary(getString(R.string.setting_app_already_new))
                .setArrowVisible(false).setBottomLineVisible(false).setTopLineVisible(true));
        settingItems.add(new PreferenceItem(this, HIGH_PRAISE_ITEM_KEY)
                .setClickListener((PreferenceItem.ClickListener) this)
                .setTitle(getString(R.string.account_high_praise))
                .setArrowVisible(true).setBottomLineVisible(false).setTopLineVisible(true));

        // Login state is read once per build; the rows reflect a later change only when
        // reloadItems rebuilds them, as onLogoutFinished does.
        boolean accountLogin = AccountUtils.isLoggedIn(AccountManager.getInstance().getCurrentAccount());
        // The version row shows its top gap only when logged in, which is the same condition that
        // adds the exit row after it.
        settingItems.add(new PreferenceItem(this, VERSION_MSG_ITEM_KEY)
                .setClickListener((PreferenceItem.ClickListener) this)
                .setTitle(getString(R.string.about_version_msg))
                .setTopSpaceVisible(accountLogin).setArrowVisible(true).setTopLineVisible(false).setBottomLineVisible(false));

        if (accountLogin) {
            settingItems.add(new LayoutPreferenceItem(this, ACCOUNT_ITEM_KEY)
                    .setLayoutId(R.layout.preference_exit).setTopLineVisible(false).setBottomLineVisible(false)
                    .setClickListener((PreferenceItem.ClickListener) this));
        }

        return settingItems;
    }

    /**
     * newValue is cast to Boolean for every item, so any row reporting a change must pass a
     * Boolean. Only OPEN_RECENTLY_READ_BOOK_KEY updates a setting, and true is returned for every
     * key.
     */
    @Override
    public boolean onPreferenceChanged(PreferenceItem item, Object newValue) {
        boolean bValue = (Boolean) newValue;
        String key = item.getKey();
        /** 功能：启动设置页面打开 打开最近阅读*/
        switch (key) {
            case OPEN_RECENTLY_READ_BOOK_KEY:
                if (bValue) {
                    CommonSettings.enableOpenRecentlyReadBook();
                } else {
                    CommonSettings.disableOpenRecentlyReadBook();
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Returns true for every key except the rating row while offline, which shows a toast and
     * returns false.
     */
    @Override
    public boolean interceptItemClick(PreferenceItem item) {
        switch (item.getKey()) {
            case PUSH_NOTIFY_ITEM_KEY:
                ActivityLauncher.launch(this, new Intent(this, PushSettingActivity.class));
                // Records the push-settings entry click under the same page name and spm that
                // getPageUTParams reports.
                StatisticsManager.StatBuilder builder = new StatisticsManager.StatBuilder();
                builder.setPageName("page_personal_setting").setPageSpm(PageUtConstants.SETTING_SPM)
                        .setEventName("push_clk")
                        .setEventSpm(AppInfo.getAppId() + ".12854514.push.enter");
                StatisticsManager.getInstance().send(builder);
                break;
            case PRIVACY_SETTING_KEY:
                ActivityLauncher.launch(this,new Intent(this, PrivacySettingActivity.class));
                break;
            case VERSION_MSG_ITEM_KEY:
                // The about page is opened as the "about" route through FlutterNavigator, with no
                // arguments.
                FlutterNavigator.open(this, "about", null);
                break;
            case CLEAN_CACHE_ITEM_KEY:
                clearCache();
                break;
            case CHECK_APP_UPDATE_ITEM_KEY:
                // A click on the update row only reaches this case after refreshUpdateItem has
                // attached the listener, which it does only when a newer version exists.
                onCheckUpdateClicked();
                break;
            case ACCOUNT_ITEM_KEY:
                // Login is checked again at click time, because the row list was built earlier and
                // the state may have changed since.
                if (AccountUtils.isLoggedIn(AccountManager.getInstance().getCurrentAccount())) {
                    showLogoutDialog();
                }
                break;
            case HIGH_PRAISE_ITEM_KEY:
                if (!CommonUtils.isNetworkConnected(BaseApplication.getAppContext())) {
                    ToastUtils.showToast(getString(R.string.net_error_text));
                    return false;
                }
                // The store link is built from this app's package name. Any exception in the try
                // block shows the no-market toast, including one from startActivity when nothing
                // handles the market scheme.
                try {
                    AppLogUtils.logEvent(8, "");
                    Uri uri = Uri.parse("market://details?id=" + NorvezaApplication.getContext().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(getString(R.string.no_app_market));
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The layout is inflated against bottomLayout with attachToRoot false, so it gets that
     * parent's layout params, and setBottomView places it. userId is final so the long-click
     * listener can capture it.
     */
    private void addUidFooter() {
        final String userId = AccountUtils.getUserId();
        View bottomView = LayoutInflater.from(this).inflate(
                R.layout.setting_bottom_uid, bottomLayout, false);
        TextView uidView = (TextView) bottomView.findViewById(R.id.userid);
        uidView.setText("uid：" + userId);

        bottomView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // Copies the bare id, without the "uid：" prefix shown in the text.
                ClipboardUtils.getClipboardManager(SettingActivity.this).setText(userId);
                ToastUtils.showToast("复制成功");
                return true;
            }
        });

        setBottomView(bottomView);
    }

    /**
     * Hands a UI-thread task to AppUpdateService.checkUpdate, and refreshUpdateItem runs when the
     * service executes it.
     */
    public void checkAppUpdateStatus() {
        Task checkTask = new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskContext onExecute(TaskContext taskContext) {
                refreshUpdateItem();
                return taskContext;
            }
        };
        AppUpdateService.getInstance().checkUpdate(checkTask);
    }

    /**
     * Syncs the update row and the stored has-new-version flag with the service. The red dot shows
     * when the latest code differs from the last one marked as seen. For example, seen 120 and
     * latest 121 shows the dot, and after showUpdateAvailable stores 121 it stays hidden until a
     * newer code appears.
     */
    private void refreshUpdateItem() {
        Application context = AppEnvironment.getApplication();
        boolean hasUpdate =
                AppUpdateService.getInstance().hasNewVersion(false);
        PreferenceItem updateItem = findItemByKey(CHECK_APP_UPDATE_ITEM_KEY);
        if (updateItem != null) {
            if (hasUpdate) {
                updateItem.setSummary(getString(R.string.setting_app_has_new));
                updateItem.setClickListener((PreferenceItem.ClickListener) this);
                AppUpdateHelper.setHasNewVersion(context, true);
                int latestVersionCode =
                        AppUpdateService.getInstance().getNewVersionCode(false);
                updateItem.setRedDotVisible(AppUpdateHelper.getSeenVersionCode() != latestVersionCode);
            } else {
                String latestUpdate =
                        getString(R.string.setting_app_already_new);

                updateItem.setSummary(latestUpdate);
                // Removing the listener stops clicks on this row from reaching
                // onCheckUpdateClicked while no update exists.
                updateItem.setClickListener((PreferenceItem.ClickListener) null);

                updateItem.setRedDotVisible(false);

                AppUpdateHelper.setHasNewVersion(context, false);
            }
        }
    }

    /**
     * A true result from promptUpdate is treated as an update being available, and only then is
     * the row marked as seen.
     */
    private void onCheckUpdateClicked() {
        boolean hasUpate =
                AppUpdateService.getInstance().promptUpdate(false, true);
        if (hasUpate) {
            showUpdateAvailable();
        }
    }

    /**
     * Storing the latest code as seen is what keeps refreshUpdateItem from showing the red dot
     * again for this same version.
     */
    private void showUpdateAvailable() {
        PreferenceItem updateItem = findItemByKey(CHECK_APP_UPDATE_ITEM_KEY);
        if (updateItem != null) {
            updateItem.setSummary(getString(R.string.setting_app_has_new));
            updateItem.setRedDotVisible(false);
            int latestVersionCode =
                    AppUpdateService.getInstance().getNewVersionCode(false);
            AppUpdateHelper.setSeenVersionCode(latestVersionCode);
        }
    }

    private void logoutAccount() {
        // This progress dialog is dismissed in onLogoutFinished once the callback's message has
        // been handled.
        showProgressDialog("正在退出");
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.logout(this, null, new AccountCallback() {
            @Override
            public void onComplete() {
                SettingActivity.this.mHandler.sendEmptyMessage(MSG_LOGOUT_DONE);
            }
        });
    }

    /**
     * All post-logout work happens only while the exit row is still in the list; otherwise nothing
     * is done. reloadItems rebuilds the rows from createPreferenceItems and so from the current
     * login state. The posted EnableRefreshAccountEvent lets other subscribers refresh their
     * account views.
     */
    private void onLogoutFinished() {
        if (findItemByKey(ACCOUNT_ITEM_KEY) != null) {
            findItemByKey(ACCOUNT_ITEM_KEY).notifyChanged();
            reloadItems();
            EventBusHelper.post(new EnableRefreshAccountEvent());

            dismissProgressDialog();
            showMsg("账号已安全退出");
            finish();
        }
    }

    /**
     * The cancel button has no listener, and only the confirm button starts logoutAccount.
     */
    private void showLogoutDialog() {
        new Dialog.Builder(this)
                .setTitle(getResources().getString(R.string.exit_account))
                .setMessage(getResources().getString(R.string.exit_confirm))
                .setContentGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.exit_account), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        logoutAccount();
                    }
                })
                .setButtonStyle(0).show();

    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // The dialog is dismissed only after CacheCleaner calls onFinish, and then only after a
        // further fixed delay.
        showProgressDialog(getString(R.string.setting_clear_cache_now));
        CacheCleaner.clean(this, new CacheCleaner.CleanListener() {

            @Override
            public void onFinish() {
                Runnable clearTask = new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showMsg(getString(R.string.setting_clear_cache_success));
                    }
                };
                // Posted to the application-wide handler with a 1000 ms delay, so the progress
                // dialog stays up at least a second after cleaning ends.
                NorvezaApplication.getApplicationHandler().postDelayed(clearTask, 1000);
            }
        });
    }

    /**
     * Page name and spm for page statistics; the push click event above uses the same pair.
     */
    @Override
    public Pair<String, String> getPageUTParams() {
        return new Pair<>("page_personal_setting", PageUtConstants.SETTING_SPM);
    }
}
