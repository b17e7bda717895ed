/*
 * Hosts the app's home screen: a tab host that other screens start through the static launch
 * helpers, with extras that pick a tab, pass a tab parameter, reopen the last book or show a
 * splash ad. While a splash ad is up, intent handling and operation dialogs are queued in
 * pendingActions and only run once the ad's listener finishes it. The first frame after onCreate
 * sets uiReady and starts the one-time startup tasks; the first post-resume then handles the
 * launch intent. Tab changes, lifecycle steps and the exit dialogs feed statistics and the reach
 * page, and onDestroy unregisters listeners and releases module resources.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.skin.listener.SkinChangeListener;
import com.bravadex.android.skin.resource.SkinResources;
import com.bravadex.android.talent.baseact.BaseActivityTalent;
import com.bravadex.android.talent.skin.SkinTalent;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBusHelper;
import com.bravadex.android.utils.task.TaskExecutor;
import com.norveza.account.core.AccountManager;
import com.norveza.account.core.AccountStatusListener;
import com.norveza.account.core.AccountUtils;
import com.norveza.activity.bookshelf.BookshelfHelper;
import com.norveza.activity.bookshelf.edit.BookshelfEditChecker;
import com.norveza.activity.bookshelf.model.BookMarkStore;
import com.norveza.activity.bookshelf.record.BookshelfRecordChecker;
import com.norveza.activity.home.BookStoreState;
import com.norveza.activity.home.HomeBookShelfState;
import com.norveza.activity.home.HomeTabHostActivity;
import com.norveza.activity.introduction.IntroductionHelper;
import com.norveza.activity.personalcenter.data.PersonalItem;
import com.norveza.ad.business.profile.UserProfileLoader;
import com.norveza.ad.splash.SplashAdChecker;
import com.norveza.android.AppConfig;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.app.AppEnv;
import com.norveza.android.app.AppStartup;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.app.TabContent;
import com.norveza.android.app.TopActivityHolder;
import com.norveza.android.task.TaskScheduler;
import com.norveza.android.ui.dialog.Dialog;
import com.norveza.android.ui.tabhost.TabHostView;
import com.norveza.android.utils.CacheUtils;
import com.norveza.android.utils.ProcessHelper;
import com.norveza.android.utils.preference.PreferenceUtils;
import com.norveza.app.AppAccountListener;
import com.norveza.app.AppExitHelper;
import com.norveza.app.NorvezaApplication;
import com.norveza.app.state.AppStateManager;
import com.norveza.app.utils.AppLoadingDialog;
import com.norveza.base.common.utils.CommonUtils;
import com.norveza.base.support.log.LogConfig;
import com.norveza.base.support.log.Logger;
import com.norveza.browser.BrowserConfig;
import com.norveza.cleanup.ResourceCleaner;
import com.norveza.common.CheckBookMarkUpdate;
import com.norveza.common.CommonSettings;
import com.norveza.common.utils.TempFileCleaner;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.developer.DeveloperTools;
import com.norveza.download.batch.BatchDownloadHelper;
import com.norveza.download.core.DownloadManager;
import com.norveza.event.EnableRefreshHeadEvent;
import com.norveza.event.EventRefreshNew;
import com.norveza.floatview.goback.GoBackManager;
import com.norveza.service.push.localpush.LocalPushManager;
import com.norveza.msgcenter.MessageCenterConfig;
import com.norveza.msgcenter.core.MessageCenterManager;
import com.norveza.msgcenter.core.MessageCounter;
import com.norveza.net.transaction.TransactionManager;
import com.norveza.operate.core.OperateCenter;
import com.norveza.operation.beans.ChannelBookOperateData;
import com.norveza.operation.core.OperationManager;
import com.norveza.operation.data.OperateDataManager;
import com.norveza.operation.event.DialogDataRefreshEvent;
import com.norveza.preference.job.JobManager;
import com.norveza.reach.ReachPage;
import com.norveza.reader.ReaderPreload;
import com.norveza.reader.extensions.titlepage.TitlePageManager;
import com.norveza.service.ServiceConfig;
import com.norveza.service.external.ExternalIntentUtils;
import com.norveza.service.external.ExternalService;
import com.norveza.service.external.SchemeCallback;
import com.norveza.service.external.SchemeRequest;
import com.norveza.service.external.SchemeRouter;
import com.norveza.service.push.PushAgentSwitch;
import com.norveza.splash.SplashAd;
import com.norveza.splash.SplashCallback;
import com.norveza.splash.SplashDataCleaner;
import com.norveza.splash.SplashImageCleaner;
import com.norveza.startup.StartupTask;
import com.norveza.statistics.AppListRecorder;
import com.norveza.statistics.PageUtConstants;
import com.norveza.statistics.StatisticsManager;
import com.norveza.welfare.WelfareManager;
import com.norveza.y4.ReaderLauncher;
import com.norveza.y4.resource.ReaderResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends HomeTabHostActivity implements AppStartup.StartupListener, SplashCallback {

    /**
     * Log tag shared by every Logger call in this class.
     */
    private static final String TAG = "MainActivity";

    /** 跳转到指定的Tab页面，参数表示Tab名称 */
    public static final String EXTRA_TAB_NAME = "com.norveza.intent.extra.TAB_NAME";

    /** Tab页面启动参数 */
    public static final String EXTRA_TAB_PARAM = "com.norveza.intent.extra.TAB_PARAM";

    /** 文件路径参数 */
    private static final String EXTRA_FILE_PATH = "com.norveza.intent.extra.FILE_PATH";

    /** 存储标志，是否自动打开最后一本书 */
    public static final String EXTRA_OPEN_BOOK = "com.norveza.intent.extra.OPEN_BOOK";

    /** 存储标志，是否显示应用开屏广告 */
    public static final String EXTRA_SHOW_AD = "com.norveza.intent.extra.SHOW_AD";

    /** 配置版本号 */
    private static final String CONFIG_VERSION = "141231";

    /** 广告 */
    private SplashAd splashAd;

    /** 当前主题的标题栏背景Drawable */
    private Drawable titleBarDrawable;

    /** 用户退出框 **/
    private Dialog exitDialog;

    /** 到达页 **/
    private ReachPage reachPage;

    /** 用于监听用户账户变化 **/
    private AccountStatusListener mOnAccountStatusChangedListener;

    /** UI界面是否可见 **/
    private boolean uiReady = false;
    /** 是否首次可见 **/
    private boolean pendingFirstResume = false;
    /** 账户变更监听 **/
    private final AppAccountListener accountListener = new AppAccountListener();
    /** 是否打开最后一本书 */
    private boolean openBookFlag = false;
    /** 缓存是否打开书架 */
    private boolean pendingBookshelfTab = false;
    /** 等待闪屏时的缓存事件与任务 */
    private List<Runnable> pendingActions = new ArrayList<>();

    /**
     * Registered in onCreate and unregistered in onDestroy. Forwards "network connected" to
     * OperationManager at most once per 30 seconds and ignores disconnects.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        // Time of the last forwarded notification. Starting at 0 lets the first connected
        // broadcast through, because the gap to the current time is far above 30000 ms.
        private long lastNetworkTime = 0;

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The registered filter only carries this action, but the check also guards against a
            // null intent.
            if (intent != null && TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A broadcast without connectivity returns here without touching lastNetworkTime,
                // so it neither forwards anything nor resets the window.
                if (CommonUtils.isNetworkConnected(context)) {
                    long currentTime = System.currentTimeMillis();
                    // Example: a broadcast at 100000 ms is forwarded. One at 120000 ms is 20000 ms
                    // later, under 30000, so it is dropped. One at 131000 ms is forwarded. The
                    // window counts from the last forwarded broadcast, not the last one received.
                    if (currentTime - lastNetworkTime < 30 * 1000) {
                        return;
                    }
                    lastNetworkTime = currentTime;
                    OperationManager.INSTANCE.onNetworkChanged();
                }
            }
        }
    };

    /**
     * 跳转到主界面
     *
     * @param context 上下文环境
     */
    public static void launch(Context context) {
        // CLEAR_TOP removes activities above an existing instance in the task. Whether that
        // instance then gets onNewIntent or is recreated depends on its launch mode.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        // The push animation is only applied when the caller is an Activity; other contexts start
        // with the default transition.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.anim_push_right_in, R.anim.anim_push_left_out);
        }
    }

    /**
     * 跳转到主界面
     *
     * @param context 上下文环境
     * @param isExternal 是否打开最后一本书
     */
    public static void launchOpenBook(Context context, boolean isExternal) {
        // Only IllegalArgumentException is caught and logged. The isExternal value is stored under
        // EXTRA_OPEN_BOOK and read back by processIntent into openBookFlag.
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(MainActivity.EXTRA_OPEN_BOOK, isExternal);
            context.startActivity(intent);

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(R.anim.anim_push_right_in, R.anim.anim_push_left_out);
            }
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, e);
        }
    }

    /**
     * EXTRA_SHOW_AD is only acted on by showSplashAd, which runs in onCreate. An instance that
     * receives this intent through onNewIntent does not show the ad.
     */
    public static void launchWithAd(Context context, boolean isExternal, boolean withAd) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(EXTRA_SHOW_AD, withAd);
            intent.putExtra(MainActivity.EXTRA_OPEN_BOOK, isExternal);
            context.startActivity(intent);

            if (context instanceof Activity) {
                // With an ad, the launcher's own transition replaces the push animation.
                if (withAd) {
                    ActivityLauncher.playTransition();
                } else {
                    Activity activity = (Activity) context;
                    activity.overridePendingTransition(R.anim.anim_push_right_in, R.anim.anim_push_left_out);
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, e);
        }
    }

    /**
     * 跳转到指定的tab页面
     *
     * @param context 上下文环境
     * @param tabName tab页面id
     * @param withAd 是否带开屏广告
     */
    public static void launchTabWithAd(Context context, String tabName, boolean withAd) {
        // Unlike launchWithAd, the transition here is played whenever withAd is true, even for
        // non-Activity contexts. Without the ad, no animation is overridden.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_TAB_NAME, tabName);
        intent.putExtra(EXTRA_SHOW_AD, withAd);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        if (withAd) {
            ActivityLauncher.playTransition();
        }
    }

    /**
     * 跳转到指定的tab页面
     *
     * @param context 上下文环境
     * @param tabName tab页面id
     */
    public static void launchTab(Context context, String tabName) {
        // No open-book flag and no transition override; the tab is selected in processIntent via
        // openTabFromIntent.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_TAB_NAME, tabName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 跳转到指定的tab页面
     *
     * @param context 上下文环境
     * @param tabName tab页面id
     * @param tabParameter tab页面启动参数
     *
     */
    public static void launchTabWithParams(Context context, String tabName, String tabParameter) {
        // The parameter rides along in the intent until the tab reads it once with takeTabParams.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_TAB_NAME, tabName);
        intent.putExtra(MainActivity.EXTRA_TAB_PARAM, tabParameter);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 获取Tab页面启动时设定的参数，配合{@link #launchTabWithParams}方法一起使用
     *
     * @param activity MainActivity
     *
     * @return Tab页面启动时设定的参数, 读出一次后清空EXTRA_TAB_PARAM这个key
     */
    public static String takeTabParams(Activity activity) {
        // A null activity or a null intent both yield null.
        if (activity == null) {
            return null;
        }

        Intent intent = activity.getIntent();
        if (intent != null) {
            String params = intent.getStringExtra(MainActivity.EXTRA_TAB_PARAM);
            // The extra is overwritten with an empty string, not removed. The first call returns
            // the real value, and every later call on the same intent returns "" rather than null.
            intent.putExtra(MainActivity.EXTRA_TAB_PARAM, "");

            // Logging only happens in debug builds.
            if (AppConfig.DEBUG) {
                Logger.debug(TAG, "getTabParams(), params = " + params);
            }

            return params;
        }
        return null;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title bar drawable is read before super.onCreate, and setTheme must also come before
        // it so the window is built with this theme.
        titleBarDrawable = SkinResources.getDrawable(R.drawable.titlebar_bg);
        this.setSlideable(false);
        this.setTheme(R.style.NoWindowPreviewTheme);
        super.onCreate(savedInstanceState);

        // tabHostView is only available after super.onCreate, so the reach page is created here
        // and not earlier.
        reachPage = new ReachPage(this.tabHostView.getTabHostBar());

        // Decides between the splash ad and the reach page. Setting splashAd here makes
        // hasSplashAd() true, so later intent handling and dialogs are queued.
        showSplashAd();

        TaskScheduler.getInstance().trackEvent(100008);
        // Makes the first onPostResume after creation post the launch-intent handling exactly
        // once.
        pendingFirstResume = true;

        // The talent may be absent, in which case the title bar is left as is.
        BaseActivityTalent sqBaseActivity = getTalent(BaseActivityTalent.class);
        if (sqBaseActivity != null) {
            sqBaseActivity.setTitleBar(false, "");
        }

        // TaskExecutor stays disabled until runStartupTasks enables it after the first frame.
        TaskExecutor.setEnabled(false);
        init();
        // Enables the @Subscribe handlers below; unregistered in onDestroy.
        EventBusHelper.register(this);

        // 监听UI界面绘制完成的动作，以做一些后续操作
        final View decorView = getWindow().peekDecorView();
        // One-shot pre-draw hook. notifyUIReady is posted to the main handler rather than called
        // inline, so it runs after the current traversal.
        decorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        TaskScheduler.getInstance().trackEvent(100010);
                        notifyUIReady();
                    }
                });
                // Removing the listener keeps it from firing on later frames.
                decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this drawing pass, and the frame is drawn on a later
                // traversal.
                return false;
            }
        });

        // 添加一个IdleHandler，在消息队列空闲的时候会回调到queueIdle()方法
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            // Returning false removes the handler after its first run, so this work happens once,
            // when the main queue first goes idle.
            @Override
            public boolean queueIdle() {
                // 初始化UserAgent
                BrowserConfig.initUserAgent();
                // 预加载数据
                ReaderPreload.preload();
                String currentTag = getCurrentTabTag();
                // The bookmark update check is skipped when the bookshelf is already the current
                // tab.
                if (!TextUtils.equals("tag_bookshelf", currentTag)) {
                    // 检查收藏更新
                    CheckBookMarkUpdate.getInstance().checkUpdate(AppEnv.getAppContext(), null, true);
                }
                // The initial tab is reported with type "default"; later switches are reported as
                // "click" from onTabChanged.
                reportTabExpose(currentTag, "default");
                return false;
            }
        });

        // Kept in a field so onDestroy can remove the same instance from AccountManager.
        mOnAccountStatusChangedListener = new AccountStatusListener() {
            @Override
            public void onAccountChanged(UserInfo oldUserInfo, UserInfo newUserInfo) {
                // 刷新消息红点
                refreshMsgRedDot();
                // 账号变更时同步更新书签数据
                BookMarkStore.getInstance().onAccountChanged(oldUserInfo, newUserInfo);
            }
        };
        handleThemeUpdate();
        // Both account listeners are removed in onDestroy.
        AccountManager.getInstance().addListener(mOnAccountStatusChangedListener);
        AccountManager.getInstance().addListener(accountListener);
        DeveloperTools.init();
        // Registered at runtime and unregistered in onDestroy, so it only lives while this
        // activity does.
        IntentFilter networkChangeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, networkChangeFilter);
        // Registers this activity as an AppStartup listener; unregistered in onDestroy.
        AppStartup.getInstance().register(this);
        AppStateManager.getInstance().init();
    }

    /**
     * Three paths. With the ad extra set, the ad is shown full screen and the reach page waits
     * until the ad's listener finishes. With the extra unset, the reach page starts at once. With
     * no intent, the loading dialog is cancelled instead of hidden for the splash.
     */
    private void showSplashAd() {
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra(EXTRA_SHOW_AD, false)) {
                // Fullscreen is cleared again in finishSplashAd.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Resetting the extra keeps a later read of this intent from showing the ad again.
                getIntent().putExtra(EXTRA_SHOW_AD, false);
                AppLoadingDialog.hideForSplash();
                splashAd = new SplashAd(this, new SplashAd.Listener() {
                    @Override
                    public void onFinished() {
                        // Drains the queued actions first, then starts the reach page, so queued
                        // intent handling runs before it.
                        finishSplashAd();
                        triggerReachPage();
                    }
                });
                splashAd.showAd();
            } else {
                // 非闪屏的情况，尝试开始到达页流程
                triggerReachPage();
            }
        } else {
            AppLoadingDialog.cancel();
            triggerReachPage();
        }
    }

    /**
     * Shows the reach page if one exists, then always calls the static ReachPage.reset().
     */
    private void triggerReachPage() {
        if (reachPage != null) {
            reachPage.show();
        }
        ReachPage.reset();
    }

    @Override
    public void onAdFinished(Activity source, boolean needShowAppLoadingDialog) {
        if (needShowAppLoadingDialog) {
            OperationManager.INSTANCE.onAdFinished();
            ExternalService.start(source, null);
        }
    }

    /**
     * Only flags the bookshelf to scroll up on its next resume. If the tab is missing or is not a
     * HomeBookShelfState, nothing happens.
     */
    private void scrollBookshelfToTop() {
        TabContent tab = getTabContent("tag_bookshelf");
        if (tab instanceof HomeBookShelfState) {
            ((HomeBookShelfState) tab).setNeedScrollTopWhenResumed();
        }
    }

    private void init() {
        // One listener is shared by the six tabs registered below. The tag is the newly selected
        // tab and lastTag the previous one.
        TabHostView.TabChangeListener listener = new TabHostView.TabChangeListener() {
            @Override
            public void onTabSelected(View view, final String tag, String lastTag) {
                // Both the bookshelf and the bookstore schedule the preference job. The bookstore
                // also syncs pending transactions.
                if (TextUtils.equals(tag, "tag_bookshelf")) {
                    // 每次切换到书架页面，都要触发重新获取下用户偏好配置
                    JobManager.getInstance().scheduleJob("job_preference_set");
                } else if (TextUtils.equals(tag, "tag_bookstore")) {
                    // 发起未完成的请求
                    syncNetTransactions();
                    // 每次切换到书城页面，都要触发重新获取下用户偏好配置
                    JobManager.getInstance().scheduleJob("job_preference_set");

                    // Only a real switch into the bookstore counts; reselecting it while it is
                    // current does not.
                    if (!TextUtils.equals(tag, lastTag)) {
                        ReachPage.onBookstoreShown();
                    }
                }

                // 延后处理页面的访问统计
                NorvezaApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        TabContent currentPage = getTabContent(tag);
                        if (currentPage != null && currentPage.isSkipTracker()
                                && !currentPage.isSkipTrackerVisited()) {
                            currentPage.setIsSkipTracker(false);
                            if (currentPage instanceof BookStoreState) {
                                BookStoreState bookStoreState = (BookStoreState) currentPage;
                                if (!bookStoreState.isSkipTrackerVisited()) {
                                    bookStoreState.trackVisit();
                                }
                            } else {
                                currentPage.trackOnResume();
                            }
                        }
                    }
                });

                // Empty tags are not reported. Example label: selecting tag_bookstore gives
                // "点击.tag_bookstore".
                if (!TextUtils.isEmpty(tag)) {
                    StatisticsManager.StatBuilder statBuilder = new StatisticsManager.StatBuilder();
                    statBuilder.setPage("page_main").setPageInfo(PageUtConstants.MAIN_PAGE_INFO)
                        .setEventId("tab").addParam("tab_id", tag);
                    statBuilder.setArea("bottom_tab").setLabel("点击." + tag).setSilent(true);
                    StatisticsManager.getInstance().track(statBuilder);
                }

                // Keeps the reach page aware of the visible tab.
                if (reachPage != null) {
                    reachPage.setPageName(tag);
                }
            }
        };

        // 设置Tab页面切换时的回调接口
        setTabListener("tag_bookshelf", listener);
        setTabListener("tag_bookstore", listener);
        setTabListener("tag_member", listener);
        setTabListener("tag_personal", listener);
        setTabListener("tag_activity", listener);
        setTabListener("tag_category", listener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processIntent(false);
    }

    @Override
    public void onResume() {
        // The loading dialog is dismissed before super.onResume, and the resume is forwarded to a
        // splash ad that is still showing.
        AppLoadingDialog.dismiss();
        super.onResume();
        // 开屏广告
        if (splashAd != null) {
            splashAd.onResume();
        }

        TaskScheduler.getInstance().trackEvent(100009);
        refreshMsgRedDot();

        // Before the first frame has set uiReady, resumes do not load the operation dialog.
        if (uiReady) {
            loadOperationDialog(false);
        }

        // openLastBook sets this flag, so returning from the reader lands on the bookshelf. The
        // flag is cleared on every resume.
        if (pendingBookshelfTab) {
            selectTab("tag_bookshelf");
        }
        pendingBookshelfTab = false;

        String currentTag = getCurrentTabTag();
        // Restores the page name that onPause cleared to "" and shows the reach page again.
        if (reachPage != null) {
            reachPage.setPageName(currentTag);
            reachPage.show();
        }
    }

    /**
     * splashAd is non-null from showSplashAd until finishSplashAd. That is the window in which
     * actions are queued instead of run.
     */
    private boolean hasSplashAd() {
        return splashAd != null;
    }

    @Override
    public void onPause() {
        super.onPause();
        TaskScheduler.getInstance().trackEvent(100011);
        // The empty page name marks that no tab of this activity is visible.
        if (reachPage != null) {
            reachPage.setPageName("");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        TaskScheduler.getInstance().trackEvent(100012);
        // Only the confirm dialog is stored in exitDialog, so only that one is dismissed on stop.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        BookshelfHelper.onActivityStop();

        // When another activity has come to the top, the bookshelf is flagged to scroll up for
        // when the user comes back.
        if (TopActivityHolder.getTopActivity() != this) {
            scrollBookshelfToTop();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Only the first post-resume after onCreate handles the launch intent; later intents
        // arrive through onNewIntent.
        if (pendingFirstResume) {
            pendingFirstResume = false;
            postIntentHandling();
        }

        // Each post-resume while the bookstore is current counts as it being shown.
        if (TextUtils.equals("tag_bookstore", getCurrentTabTag())) {
            ReachPage.onBookstoreShown();
        }
    }

    private void postIntentHandling() {
        // Posted so processIntent(true) runs after the resume sequence has finished.
        NorvezaApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                processIntent(true);
            }
        });
    }

    @Override
    protected void onTabChanged(String oldTabTag) {
        super.onTabChanged(oldTabTag);
        loadOperationDialog(false);
        refreshBookshelf();

        if (!TextUtils.equals(oldTabTag, "tag_bookshelf")) {
            scrollBookshelfToTop();
        }
        GoBackManager.getInstance().onTabSwitched(this, oldTabTag);

        if (TextUtils.equals(oldTabTag, "tag_welfare")) {
            WelfareManager.INSTANCE.onTabShown();
        }

        reportTabExpose(oldTabTag, "click");
        openTabPage(oldTabTag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 闪屏广告拦截
        if (splashAd != null) {
            if (splashAd.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        boolean consume = dispatchTabKeyDown(keyCode, event);
        if (consume) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (BookshelfEditChecker.consumeBack(this)) {
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // BACK键退出程序
            if (DownloadManager.getInstance().hasActiveTask()
                    || BatchDownloadHelper.hasActiveDownload(AccountUtils.getUserId())) {
                showExitDialog();
            } else {
                showExitConfirmDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskScheduler.getInstance().trackEvent(100013);
        EventBusHelper.unregister(this);
        AccountManager.getInstance().removeListener(mOnAccountStatusChangedListener);
        AccountManager.getInstance().removeListener(accountListener);
        TransactionManager.getInstance().onDestroy();
        AppExitHelper.onExit();
        ResourceCleaner.cleanup();
        release();
        unregisterReceiver(networkReceiver);
        AppStartup.getInstance().unregister(this);
        CacheUtils.clearCache();
    }

    /**
     * 主界面之外初始化的相关模块在此处做最后的资源释放
     */
    private void release() {
        // A failing step skips the remaining releases in this block; the error is only logged.
        try {
            TempFileCleaner.clearTempFiles();
            TaskExecutor.shutdown();
            BookMarkStore.release();

            // 设置Log级别
            LogConfig.setLevel(7);

            // ImageLoader释放
            ImageLoader.release();

            // 消息中心释放
            MessageCenterManager.release();

            // 阅读器资源释放
            ReaderResources.release();

            BookshelfRecordChecker.reset();

            OperateCenter.Companion.getInstance().release();

            // 清空闪屏缓存
            SplashImageCleaner.release();
            SplashDataCleaner.release();

            if (reachPage != null) {
                reachPage.onDestroy();
            }

            TitlePageManager.release();
            BookshelfHelper.release();
        } catch (Throwable t) {
            Logger.error(TAG, "release error: " + t);
        }
    }

    /**
     * The tab is selected at once. Opening an external scheme or the last book waits for the
     * splash ad to finish, and the queued Runnable captures this intent and the isPostResume
     * value.
     */
    private void processIntent(final boolean isPostResume) {
        final Intent intent = getIntent();
        openBookFlag = intent.getBooleanExtra(EXTRA_OPEN_BOOK, false);

        openTabFromIntent(intent);

        if (hasSplashAd()) {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    handleExternal(intent, isPostResume);
                }
            });
        } else {
            handleExternal(intent, isPostResume);
        }
    }

    private void handleExternal(final Intent intent, boolean isPostResume) {
        // Worked paths. On first resume, app-start data that opens wins. Otherwise a scheme
        // request is routed. If neither happened and no pending intent exists, ExternalService
        // starts, and on failure the target tab or last book opens. From onNewIntent with no
        // scheme request, nothing happens here.
        boolean consumed = isPostResume ? shouldHandleAppStartData() : false;
        if (!consumed) {
            consumed = tryLaunchExternalService();
        }
        // When a pending intent exists and nothing was consumed, this method does nothing further.
        if (consumed || !hasPendingRequest()) {
            if (!consumed && isPostResume) {
                ExternalService.start(this, new SchemeCallback() {

                    @Override
                    public void onResult(boolean success) {
                        // The fallback only runs when the external service reports failure. The
                        // start request is posted on either result.
                        if (!success) {
                            openTabOrBook(intent);
                        }
                        postExternalServiceTask();
                    }
                });
            }
        }
    }

    private boolean hasPendingRequest() {
        // Only checks for presence; the pending intent itself is not read here.
        return (ExternalIntentUtils.getPendingIntent() != null);
    }

    private boolean tryLaunchExternalService() {
        // Returns true once a scheme request has been routed, which stops all further external
        // handling in handleExternal.
        final SchemeRequest request = (SchemeRequest) ExternalIntentUtils.getSchemeRequest();
        if (request != null) {
            SchemeRouter.route(this, request);
            return true;
        }
        return false;
    }

    private boolean shouldHandleAppStartData() {
        // If the stored flag says start data was already handled, this returns false. Otherwise
        // the result is whatever ReaderLauncher.openFromData returns. Nothing in this class sets
        // the flag.
        boolean handled = PreferenceUtils.getBoolean("", "key_has_handle_appstart_data", false);
        if (handled) {
            return false;
        }
        return ReaderLauncher.openFromData(this, "");
    }

    private void postExternalServiceTask() {
        // Routing is posted to the application handler, so it runs after the ExternalService
        // callback returns.
        final SchemeRequest request = (SchemeRequest) ExternalIntentUtils.getStartRequest();
        if (request != null) {
            BaseApplication.getApplicationHandler().post(new Runnable() {
                @Override
                public void run() {
                    SchemeRouter.route(MainActivity.this, request);
                }
            });
        }
    }

    private boolean openTabFromIntent(Intent intent) {
        String startTab = intent.getStringExtra(MainActivity.EXTRA_TAB_NAME);
        // A null or empty tab name leaves the current tab selected.
        if (!TextUtils.isEmpty(startTab)) {
            selectTab(startTab);
            return true;
        }
        return false;
    }

    private boolean openTabOrBook(Intent intent) {
        // Priority order: a target tab from ExternalIntentUtils, then the last book when both the
        // intent flag and the auto-open setting are on. Any exception is logged and yields false.
        if (intent == null) {
            return false;
        }

        try {
            String deepLink = (String) ExternalIntentUtils.getTargetTab();
            if (!TextUtils.isEmpty(deepLink)) {
                ReaderLauncher.openTab(this, deepLink, -1);
                return true;
            }

            if (openBookFlag && CommonSettings.isAutoOpenLastBook()) {
                openLastBook();
                return true;
            }
        } catch (Exception e) {
            Logger.warn(TAG, e);
        }

        return false;
    }

    /**
     * 打开最后一本书
     */
    private void openLastBook() {
        // Opens the first entry of getLastBooks. A null or empty list does nothing and leaves
        // pendingBookshelfTab unset.
        List<BookMarkInfo> books = BookMarkStore.getInstance().getLastBooks();
        if (books != null && books.size() > 0) {
            pendingBookshelfTab = true;
            BookMarkInfo lastBook = books.get(0);
            ReaderLauncher.openBook(this, lastBook, -1);
        }
    }

    /** 发起未完成的请求 */
    private void syncNetTransactions() {
        // Syncs only when there is something pending and the device is connected; otherwise the
        // work waits for a later bookstore switch.
        if (TransactionManager.getInstance().needSync()) {
            if (CommonUtils.isNetworkConnected(getApplicationContext())) {
                TransactionManager.getInstance().syncAll();
            }
        }
    }

    public void loadOperationDialog(final boolean isDataUpdated) {
        // Each call made while the splash is up queues another task, and all of them run in
        // finishSplashAd. The task checks isFinishing again because it may run later.
        // runOnUiThread runs it right away when already on the UI thread.
        if (isFinishing()) {
            return;
        }

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    OperateCenter.Companion.getInstance().show(MainActivity.this, getCurrentTabTag(), isDataUpdated, new Runnable() {
                        @Override
                        public void run() {
                            OperateDataManager.INSTANCE.onShown(MainActivity.this);
                        }
                    });
                }
            }
        };
        if (hasSplashAd()) {
            pendingActions.add(task);
        } else {
            runOnUiThread(task);
        }
    }

    private void refreshBookshelf() {
        BookshelfHelper.refresh(this);
    }

    private static boolean hasReadingProgress(Context context) {
        // Requires at least three bookmarks. Example: two bookmarks both with progress give false;
        // three bookmarks with one at 0.1 give true.
        List<BookMarkInfo> list = BookMarkStore.getInstance().getBookMarkList();
        if (list != null && list.size() >= 3) {
            for (int i = 0, size = list.size(); i < size; i++) {
                if (list.get(i).getPercent() > 0.0f) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 显示退出对话框
     */
    private void showExitDialog() {
        // Not stored in exitDialog, so onStop does not dismiss it. Cancel does nothing. Confirm
        // clears the current user's batch tasks and finishes the activity without killing the
        // process.
        new Dialog.Builder(this).setCancelable(true).setGravity(Gravity.BOTTOM)
                .setType(4).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setTitle(R.string.bookshelf_exit_tip_title_text).setMessage(R.string.main_exit_dialog_message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setPositiveButton(R.string.bookshelf_exit_tip_confirm_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String uid = AccountUtils.getUserId();
                        BatchDownloadHelper.clearTasks(uid, false);
                        finish();
                    }
                }).show();
    }

    /**
     * 显示退出确认框
     */
    private void showExitConfirmDialog() {
        // The reach page is hidden while the exit prompt is up. exitDialog is cleared on dismiss,
        // cancel and confirm, which lets onStop tell whether one is still showing.
        if (reachPage != null) {
            reachPage.hide();
        }
        exitDialog = new Dialog.Builder(this).setCancelable(true).setGravity(Gravity.BOTTOM).setType(4)
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT).setTitle(R.string.bookshelf_exit_tip_title_text).setMessage(R.string.bookshelf_exit_tip_text)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        exitDialog = null;
                    }
                }).setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        StatisticsManager.ExposureEventBuilder eventBuilder = new StatisticsManager.ExposureEventBuilder();
                        eventBuilder.setPage("page_main").setPageInfo(PageUtConstants.MAIN_PAGE_INFO).setEventId("app_exit_show");
                        StatisticsManager.getInstance().track(eventBuilder);
                    }
                }).setNegativeButton(R.string.bookshelf_exit_tip_cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        exitDialog = null;
                        StatisticsManager.StatBuilder statBuilder = new StatisticsManager.StatBuilder();
                        statBuilder.setPage("page_main").setPageInfo(PageUtConstants.MAIN_PAGE_INFO)
                            .setEventId("app_exit_cancel");
                        StatisticsManager.getInstance().track(statBuilder);
                    }
                })
                .setPositiveButton(R.string.bookshelf_exit_tip_confirm_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ReachPage.onAppExit();
                        exitDialog = null;
                        MainActivity.this.finish();
                        StatisticsManager.StatBuilder statBuilder = new StatisticsManager.StatBuilder();
                        statBuilder.setPage("page_main").setPageInfo(PageUtConstants.MAIN_PAGE_INFO)
                            .setEventId("app_exit_exit");
                        StatisticsManager.getInstance().track(statBuilder);
                        // The process is killed only in the main process, after finish() and the
                        // exit event have been issued.
                        if (AppEnv.isMainProcess()) {
                            ProcessHelper.killProcess();
                        }
                    }
                }).show();
    }

    @Override
    public void notifyUIReady() {
        if (!uiReady) {
            uiReady = true;
            OperationManager.INSTANCE.onUiReady();
            TransactionManager.getInstance().init(this.getApplicationContext());
            runStartupTasks();

            StartupTask startupTask = new StartupTask();
            startupTask.init();
            startupTask.start();

            ServiceConfig.init();
            AppStateManager.getInstance().onUiReady();
        }
        super.notifyUIReady();
        refreshBookshelf();
    }

    private void runStartupTasks() {
        // The first group of tasks is posted while TaskExecutor is disabled, and it is enabled
        // only afterwards. The user profile task is posted after enabling.
        TaskExecutor.setEnabled(false);
        initPushAndMsg();
        postLoadMsgNum();
        postUploadPreference();
        postRecordAppList();
        onTabBarReady();
        postLocalPushTask();
        postSplashAdCheck();
        TaskExecutor.setEnabled(true);
        postUserProfileTask();
    }

    /** 读取用户信息 */
    private void postUserProfileTask() {
        // Runs on TaskExecutor under the name "getUserProfile".
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                UserProfileLoader.fetchUserProfile();
            }
        }, "getUserProfile");
    }

    /** 检查启动页配置信息 */
    private void postSplashAdCheck() {
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                SplashAdChecker.checkSplashAd();
            }
        }, "checkSplashAdInfo");
    }

    private void postLocalPushTask() {
        // The task name is kept as it stands.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                LocalPushManager.scheduleNewUserPush();
            }
        }, "newUserLodalPush");
    }

    private void initPushAndMsg() {
        // 开启push
        PushAgentSwitch.init();
        MessageCenterManager.init();
    }

    private void postRecordAppList() {
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                // 记录app列表
                AppListRecorder.record();
            }
        }, "recordAppList");
    }

    private void postLoadMsgNum() {
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                MessageCenterManager.getInstance().loadNum(true);
            }
        }, "loadMsgNum");
    }

    private void postUploadPreference() {
        // The upload task is posted only when IntroductionHelper reports that an upload is needed.
        if (IntroductionHelper.needUpload()) {
            TaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    // 上传偏好配置
                    IntroductionHelper.uploadPreference();
                }
            }, "uploadPreference");
        }
    }

    @Subscribe
    public void onEventMainThread(EnableRefreshHeadEvent event) {
    }

    @Subscribe
    public void onEventMainThread(EventRefreshNew event) {
        // A refresh event recomputes the personal-tab red dot.
        refreshMsgRedDot();
    }

    @Subscribe
    public void onEventMainThread(DialogDataRefreshEvent event) {
        // Passing true tells OperateCenter that the dialog data was updated.
        if (!isFinishing()) {
            loadOperationDialog(true);
        }
    }

    @Subscribe
    public void onEventMainThread(ChannelBookOperateData event) {
        // Events that are null or carry no JSON are ignored.
        if (event != null) {
            String jsonData = event.getJsonData();
            if (!TextUtils.isEmpty(jsonData)) {
                ReaderLauncher.openFromData(this, jsonData);
            }
        }
    }

    /**
     * 刷新消息红点标记
     */
    private void refreshMsgRedDot() {
        // The personal-tab mark is set when messages are enabled and unread count is above 0, or
        // when any personal item has a red dot. Example: messages disabled with 5 unread, plus one
        // item with a dot, gives true.
        boolean isShow = false;
        if (MessageCenterConfig.isMsgEnabled()) {
            // 消息开关开启且有未读消息的情况下，需要展示消息红点
            if (MessageCounter.getTotalNum() > 0) {
                isShow = true;
            }
        }

        boolean operationReddot = false;

        List<PersonalItem> list = OperationManager.INSTANCE.getPersonalItems();
        if (list == null || list.isEmpty()) {
            operationReddot = false;
        } else {
            operationReddot = false;
            for (PersonalItem item : list) {
                if (item.hasRedDot()) {
                    operationReddot = true;
                    break;
                }
            }
        }

        setPersonalTabVisible(isShow || operationReddot);
    }

    private void handleThemeUpdate() {
        // Without a SkinTalent, the drawable keeps the value read in onCreate.
        SkinTalent skinTalent = getTalent(SkinTalent.class);
        if (skinTalent == null) {
            return;
        }
        skinTalent.setOnThemeUpdateListener(new SkinChangeListener() {
            @Override
            public void onThemeUpdate() {
                titleBarDrawable = SkinResources.getDrawable(R.drawable.titlebar_bg);
            }
        });
    }

    @Override
    public boolean isSplashDone() {
        return !hasSplashAd();
    }

    private void finishSplashAd() {
        // splashAd is nulled before the queue runs, so queued actions calling processIntent or
        // loadOperationDialog run directly instead of adding to pendingActions while it is being
        // iterated.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        splashAd = null;

        if (!pendingActions.isEmpty()) {
            for (Runnable action: pendingActions) {
                action.run();
            }
            pendingActions.clear();
        }
    }

    @Override
    public ViewGroup getTabRootContainer(String tabId) {
        TabContent tabContent = getTabContent(tabId);
        return tabContent != null ? tabContent.getRootContainer() : null;
    }

    private void reportTabExpose(String tabId, String type) {
        // Records the tab id with its type, either "default" from the first idle pass or "click"
        // from onTabChanged.
        StatisticsManager.TabExposeBuilder exposeBuilder = new StatisticsManager.TabExposeBuilder();
        exposeBuilder.setPage("page_main").setPageInfo(PageUtConstants.MAIN_PAGE_INFO)
            .setEventId("page_main_tab_expose")
            .addParam("tab", tabId)
            .addParam("type", type);
        StatisticsManager.getInstance().track(exposeBuilder);
    }

    private void onTabBarReady() {
    }
}
