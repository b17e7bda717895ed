/*
 * The app's home screen: a tab host whose tabs (bookshelf, bookstore, member, personal, activity
 * and category) share one click listener. The static start helpers put OPEN_BOOK, SHOW_AD and
 * TAB_NAME extras on the launch intent, and the lifecycle methods read them later. When SHOW_AD is
 * set, onCreate shows a splash ad first. While it is up, intent dispatch and dialog display are
 * queued in pendingActions and run by onSplashFinished. The first pre-draw calls notifyUIReady,
 * which does one-time startup work. The first onPostResume, and each onNewIntent, sends the intent
 * through tab selection, router targets, scanned content and the last-read book. Listeners and
 * receivers registered in onCreate are removed in onDestroy.
 */
package com.norveza.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.bravadex.android.audio.VoiceServiceManager;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.talent.baseact.BaseActivityTalent;
import com.bravadex.android.talent.skin.SkinTalent;
import com.bravadex.android.utils.ClipboardCache;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.android.utils.task.TaskExecutor;
import com.norveza.account2.AccountChangeListener;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.ad.splash.SplashManager;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.app.AbstractActionBarPage;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.qigsaw.QigsawManager;
import com.norveza.android.ui.tabhost.TabHostView;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.app.AccountChangedHandler;
import com.norveza.app.AppExitHelper;
import com.norveza.app.crash2.CrashManager;
import com.norveza.app.utils.PerfTracker;
import com.norveza.base.Resource;
import com.norveza.base.log2.UserLogManager;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.protocol.ProtocolDisplayManager;
import com.norveza.bookshelf.util2.BookShelfTaskHelper;
import com.norveza.bookshelf.skin.SkinWindowManager;
import com.norveza.browser.BrowserConfig;
import com.norveza.cache.CacheHelper;
import com.norveza.common.AppPrefs;
import com.norveza.common.bookmark.BookmarkCloudManager;
import com.norveza.common.utils.FileUtils2;
import com.norveza.controller.main.R;
import com.norveza.controller.api.ui.ShareUiHandler;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.developer.DevelopUtils;
import com.norveza.download.batch.BatchDownloadManager;
import com.norveza.download.file.DownloadManager2;
import com.norveza.event.EnableRefreshHeadEvent;
import com.norveza.event.EventRefreshNew;
import com.norveza.introduction.PreferenceGenderHelper;
import com.norveza.msgcenter.core.MessageCenterManager;
import com.norveza.net.transaction.PushAppChecker;
import com.norveza.operate.dialog.DialogDataManager;
import com.norveza.operation.beans.ChannelBookOperateData;
import com.norveza.operation.event.DialogDataRefreshEvent;
import com.norveza.operation.home.HomeOperationPresenter;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.preference.PersonalizedRepository;
import com.norveza.reach.OperateReachManager;
import com.norveza.reader.ReaderDataPreLoader;
import com.norveza.reader.extensions.titlepage.TitleGuideConfig;
import com.norveza.router.FileSchemeUtil;
import com.norveza.router.SqRouter;
import com.norveza.service.UninstallHelper;
import com.norveza.service.external.ContentCallback;
import com.norveza.service.external.ScanContentHandler;
import com.norveza.service.push.PushAgent;
import com.norveza.service.push.localpush.LocalPushManager;
import com.norveza.splash.SplashAdController;
import com.norveza.splash.SplashGuard;
import com.norveza.splash.SplashHelper;
import com.norveza.splash.UnlockSplashManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.ForegroundMonitor;
import com.norveza.support.global.app.ProcessUtils;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.ui.FontLoader;
import com.norveza.user.UserManager;
import com.norveza.user.UserStateChangeBus;
import com.norveza.user.data.UserRepository;
import com.norveza.welfare.WelfarePageUtils;
import com.norveza.y4.BookOpener;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面，包含书架、书城、会员、我的、活动、分类等 tab 页面
 */
public class MainActivity extends HomeTabHostActivity implements SplashGuard, ForegroundMonitor.ForegroundListener {

    private static final String TAG = "MainActivity";

    /**
     * Set to true once by notifyUIReady and never reset. onResume shows operation dialogs only
     * after this flag is set, so the very first resume skips them.
     */
    private boolean uiReady = false;
    /**
     * Set in onCreate and cleared by the first onPostResume, so handleIntent(true) and its
     * first-start checks run once per activity instance.
     */
    private boolean firstResumePending = false;
    /**
     * Kept in a field so onDestroy can remove the same instance that onCreate registered with the
     * account provider.
     */
    private AccountChangeListener mOnAccountStatusChangedListener;
    private final AccountChangedHandler appStateListener = new AccountChangedHandler();
    /**
     * Re-read from the OPEN_BOOK extra on every handleIntent call. handleRouterIntent uses it to
     * decide whether to reopen the last bookmark.
     */
    private boolean openBookFlag = false;
    /**
     * Set when openLastBookmark launches a book. The next onResume then selects the bookshelf tab
     * and clears the flag, so returning from the reader lands on the shelf.
     */
    private boolean openBookOnResume = false;
    /**
     * Holds only the exit dialog built by showExitAdDialog. Its dismiss listener and buttons set
     * it back to null, and onStop dismisses it if it is still showing.
     */
    private SqAlertDialog exitDialog;
    /**
     * Loaded before super.onCreate and reloaded by the skin listener in handleThemeUpdate whenever
     * the theme changes.
     */
    private Drawable titleBarDrawable;

    /**
     * Created lazily by handleFirstStartData. While it is non-null, a delayed first-start book
     * open is still pending, and a ChannelBookOperateData event or onDestroy can cancel it.
     */
    private Handler appStartHandler;
    /**
     * Non-null exactly from handleSplashIntent until onSplashFinished. isSplashShowing and
     * isSplashAllowed use it as the splash state.
     */
    private SplashAdController splashView;
    /**
     * Needs tabHostView, so it is built after super.onCreate. Every use checks for null because
     * other lifecycle callbacks may reference it.
     */
    private OperateReachManager reachHelper;
    /**
     * Work deferred while the splash ad is up. onSplashFinished runs the entries in insertion
     * order and then empties the list.
     */
    private List<Runnable> pendingActions = new ArrayList<>();

    /**
     * Adds FLAG_ACTIVITY_CLEAR_TOP so activities stacked above an existing MainActivity are
     * removed. The OPEN_BOOK extra later makes handleRouterIntent reopen the most recent bookmark.
     */
    public static void startWithOpenBook(Context context, boolean openBook) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.norveza.intent.extra.OPEN_BOOK", openBook);
            context.startActivity(intent);
            // overridePendingTransition exists only on Activity, so a non-activity caller such as
            // a service gets the default transition.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.anim_push_right_in, R.anim.anim_push_left_out);
            }
        } catch (IllegalArgumentException e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * With startWithAd true, the extra makes handleSplashIntent show the splash ad. The caller's
     * transition is then cleared instead of sliding, so the ad appears without an animation.
     */
    public static void startWithAd(Context context, boolean openBook, boolean startWithAd) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.norveza.intent.extra.SHOW_AD", startWithAd);
            intent.putExtra("com.norveza.intent.extra.OPEN_BOOK", openBook);
            context.startActivity(intent);
            if (context instanceof Activity) {
                if (startWithAd) {
                    ActivityLauncher.clearTransition();
                } else {
                    ((Activity) context).overridePendingTransition(R.anim.anim_push_right_in, R.anim.anim_push_left_out);
                }
            }
        } catch (IllegalArgumentException e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * TAB_NAME is read by handleTabIntent, which selects that tab right away, even while a splash
     * ad is showing.
     */
    public static void startWithTabAndAd(Context context, String extParam, boolean startWithAd) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("com.norveza.intent.extra.TAB_NAME", extParam);
        intent.putExtra("com.norveza.intent.extra.SHOW_AD", startWithAd);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        if (startWithAd) {
            ActivityLauncher.clearTransition();
        }
    }

    public static void startWithTab(Context context, String extParam) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("com.norveza.intent.extra.TAB_NAME", extParam);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Consumes the extra: it is removed after reading. A first call can return true, and a second
     * call for the same key returns false. A missing activity or intent yields false.
     */
    public static boolean getBooleanTabParam(Activity activity, String key) {
        boolean params = false;
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                params = intent.getBooleanExtra(key, false);
                intent.removeExtra(key);
                if (AppConfig.DEBUG) {
                    AppLog.debug(TAG, "getTabParams(), result = " + params);
                }
            }
        }
        return params;
    }

    /**
     * Same consume-once rule as the boolean variant. It returns null when the activity, the intent
     * or the extra is missing, or when the extra has already been read.
     */
    public static String getStringTabParam(Activity activity, String key) {
        String params = null;
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                params = intent.getStringExtra(key);
                intent.removeExtra(key);
                if (AppConfig.DEBUG) {
                    AppLog.debug(TAG, "getTabParams(), params = " + params);
                }
            }
        }
        return params;
    }

    /**
     * Only checks for the key and does not remove it, so it can be called before one of the
     * consuming getters.
     */
    public static boolean hasTabParam(Activity activity, String key) {
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                return intent.hasExtra(key);
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate so the drawable exists before the base class builds the
        // views.
        titleBarDrawable = SkinResourceUtils.getDrawable(R.drawable.titlebar_bg);

        setSlideable(false);
        // The theme must be set before super.onCreate for the window to be created with it.
        setTheme(R.style.NoWindowPreviewTheme);
        super.onCreate(savedInstanceState);
        reachHelper = new OperateReachManager(tabHostView.getTabHostBar());
        // Runs before init and before any intent handling, so splashView is already set when
        // handleIntent and showDialogs check isSplashShowing.
        handleSplashIntent();
        TaskScheduler.getInstance().flush(100008);
        firstResumePending = true;
        BaseActivityTalent talent = getTalent(BaseActivityTalent.class);
        if (talent != null) {
            // The generic back-to-exit tip is turned off because onKeyDown shows this screen's own
            // exit dialogs for the back key.
            talent.setShowBackExitAppTip(false, "");
        }
        // Batching stays off through startup. initAfterReady turns it back on after its own
        // background tasks are queued.
        TaskExecutor.setBatching(false);
        init();

        EventBus.register(this);
        final View view = getWindow().peekDecorView();
        ViewTreeObserver vto = view.getViewTreeObserver();
        // Fires on the first pre-draw. notifyUIReady is posted to the main handler so it runs
        // after this frame's callbacks. The listener removes itself so it fires once, and it
        // returns false, which cancels this one draw pass.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        TaskScheduler.getInstance().flush(100010);
                        notifyUIReady();
                    }
                });
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // Returning false removes the handler after its first run, so this work happens once, at
        // the first moment the main queue is idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                BrowserConfig.initUserAgent();
                ReaderDataPreLoader.reserved();
                String currentTab = getCurrentTabTag();
                // Refreshes the shelf data in advance only when startup lands on a tab other than
                // the bookshelf.
                if (!TextUtils.equals("tag_bookshelf", currentTab)) {
                    // 当前不在书架时提前刷新书架数据
                    BookmarkCloudManager.getInstance().refreshShelf(AppContextHolder.getApplication(), null, true);
                }
                // Records the startup tab exposure with type "default". Tab changes record the
                // same event with type "click".
                trackTabExpose(currentTab, "default");
                return false;
            }
        });
        // When the active account changes, bookmarks are moved from the old user to the new one.
        mOnAccountStatusChangedListener = new AccountChangeListener() {
            @Override
            public void onAccountChanged(DbUserInfo oldUserInfo, DbUserInfo newUserInfo) {
                BookMarkInfoManager.getInstance().transferBookMarks(oldUserInfo, newUserInfo);
            }
        };
        handleThemeUpdate();
        AccountManagerProvider.getInstance().addAccountListener(mOnAccountStatusChangedListener);
        AccountManagerProvider.getInstance().addAccountListener(appStateListener);
        DevelopUtils.showMockConfigTip();

        // Unregistered in onDestroy. The receiver throttles its own work to one run per 30
        // seconds.
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
        ForegroundMonitor.getInstance().addListener(this);
        CrashManager.getInstance().recordAthenaVersion();
        // Only a logged-in user has a token to refresh.
        if (UserManager.isLogin()) {
            UserRepository.obtain().refreshToken();
        }
    }

    /**
     * With SHOW_AD true, the window goes fullscreen and the controller is created. The extra is
     * reset to false so a later re-read of this intent does not start a second splash. In that
     * case showReachPopup waits for the finish callback. Otherwise it runs at once, and with no
     * intent the perf measurement is cancelled.
     */
    private void handleSplashIntent() {
        if (getIntent() != null) {
            boolean startWithAd = getIntent().getBooleanExtra("com.norveza.intent.extra.SHOW_AD", false);
            if (startWithAd) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getIntent().putExtra("com.norveza.intent.extra.SHOW_AD", false);
                PerfTracker.markAdStart();
                splashView = new SplashAdController(this, new SplashAdController.FinishCallback() {
                    @Override
                    public void onSplashFinished() {
                        MainActivity.this.onSplashFinished();
                        showReachPopup();
                    }
                });
                splashView.requestShow();
            } else {
                showReachPopup();
            }
        } else {
            PerfTracker.cancel();
            showReachPopup();
        }
    }

    /**
     * Registers the reach helper for its responses and sends the app-in event. handleSplashIntent
     * calls this after the splash when one is shown, and immediately otherwise.
     */
    private void showReachPopup() {
        if (reachHelper != null) {
            reachHelper.registerAccsResponse();
        }
        OperateReachManager.sendAppInEvent();
    }

    /**
     * Only the background-to-foreground change does work; going to the background is ignored.
     */
    @Override
    public void onForegroundChanged(Activity activity, boolean isForeground) {
        if (isForeground) {
            HomeOperationPresenter.INSTANCE.bringToForeground();
            ScanContentHandler.scanAndOpen(activity, null);
            UserRepository.obtain().checkRegisterSuccessful();
        }
    }

    /**
     * One listener instance is shared by every tab, and its prevTag argument tells a reselect
     * apart from a switch.
     */
    private void init() {
        TabHostView.OnTabItemClickListener listener = new TabHostView.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(View view, String tag, String prevTag) {
                // The bookstore-in event is sent only on a switch from another tab. Tapping the
                // already-selected bookstore tab sends nothing here.
                if (TextUtils.equals(tag, "tag_bookstore") && !TextUtils.equals(tag, prevTag)) {
                    OperateReachManager.sendBookStoreInEvent();
                }
                // Posted to the main handler, so the resume tracking runs after this click
                // callback returns.
                TaskScheduler.getInstance().getMainHandler().post(() -> trackTabResume(tag));
                // Click tracking is skipped for an empty tag.
                if (!TextUtils.isEmpty(tag)) {
                    TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
                    ctrlEvent.setPageId("page_main").setSpm(TrackerIds.SPM_13045461).setActionId("tab").putParam("tab_id", tag);
                    ctrlEvent.setSpmMiddle("bottom_tab").setSpmTail("点击." + tag).setUpdateNextPage(true);
                    TrackerManager.getInstance().track(ctrlEvent);
                }
                if (reachHelper != null) {
                    reachHelper.setPageName(tag);
                }
            }

            // Works only on pages marked to skip tracking that have not been visited yet. It
            // clears the skip mark and then sends the resume tracking that was held back; proxy
            // tabs go through trackResumeIfNeeded.
            private void trackTabResume(String selectedTag) {
                AbstractActionBarPage page = getTabFragment(selectedTag);
                if (page == null || !page.isSkipTracker()) {
                    return;
                }
                if (page.isSkipTrackerVisited()) {
                    return;
                }
                page.setIsSkipTracker(false);
                if (page instanceof HomeTabProxy) {
                    if (!page.isSkipTrackerVisited()) {
                        ((HomeTabProxy) page).trackResumeIfNeeded();
                    }
                } else {
                    page.trackOnResume();
                }
            }
        };

        addTab("tag_bookshelf", listener);
        addTab("tag_bookstore", listener);
        addTab("tag_member", listener);
        addTab("tag_personal", listener);
        addTab("tag_activity", listener);
        addTab("tag_category", listener);
    }

    /**
     * setIntent makes handleIntent read the new intent. Passing false skips the first-start data
     * and the scanned-content fallback, so only tab selection and the cached router target apply.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(false);
    }

    @Override
    public void onResume() {
        // Marked before super.onResume so the measurement includes the base class's resume work.
        PerfTracker.markAppShow();
        super.onResume();
        // The splash controller gets resume callbacks while it is showing.
        if (splashView != null) {
            splashView.onResume();
        }
        TaskScheduler.getInstance().flush(100009);

        // Before notifyUIReady has run, resume shows no dialogs. Once it has run, every resume
        // shows them with userRequest false.
        if (uiReady) {
            showDialogs(false);
        }

        if (openBookOnResume) {
            selectTab("tag_bookshelf");
        }
        // Cleared on every resume, so the bookshelf is forced only once, on the first return after
        // opening a book.
        openBookOnResume = false;

        String pageName = getCurrentTabTag();
        if (reachHelper != null) {
            reachHelper.setPageName(pageName);
            // Re-registered on every resume, along with the current tab name. onPause clears the
            // page name.
            reachHelper.registerAccsResponse();
        }
    }

    private boolean isSplashShowing() {
        return splashView != null;
    }

    @Override
    public void onPause() {
        super.onPause();
        TaskScheduler.getInstance().flush(100011);
        if (reachHelper != null) {
            // An empty page name tells the reach helper the home screen is not visible.
            reachHelper.setPageName("");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        TaskScheduler.getInstance().flush(100012);
        // activity 退到后台时销毁退出弹窗
        if (exitDialog != null) {
            // The exit dialog is dismissed when the activity leaves the screen, and the field is
            // cleared so onKeyDown builds a fresh one next time.
            exitDialog.dismiss();
            exitDialog = null;
        }
        // Pairs with SkinWindowManager.register in refreshBookshelf, which runs again on tab
        // changes and UI-ready.
        SkinWindowManager.unregisterSensor();
        if (ActivityStack.getTopActivity() != MainActivity.this) {
            clearBookshelfState();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Handled in onPostResume rather than onCreate, so the initial intent is processed after
        // the first resume has finished.
        if (firstResumePending) {
            firstResumePending = false;
            // 首次 resume 时把 Intent 处理提交到 MessageQueue 延后执行
            postInitialIntent();
        }
        // 每次 Activity 从后台切到前台 tab 为书城时，上报
        if (TextUtils.equals("tag_bookstore", getCurrentTabTag())) {
            OperateReachManager.sendBookStoreInEvent();
        }
    }

    /**
     * Posting moves handleIntent(true) to a later main-thread message, after the current resume
     * work.
     */
    private void postInitialIntent() {
        TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                handleIntent(true);
            }
        });
    }

    @Override
    protected void onTabChanged(String tag) {
        super.onTabChanged(tag);
        // Switching tabs re-checks operation dialogs for the new tab, because checkShowDialog
        // receives the current tab tag.
        showDialogs(false);
        refreshBookshelf();
        if (!TextUtils.equals(tag, "tag_bookshelf")) {
            clearBookshelfState();
        }
        if (TextUtils.equals(tag, "tag_welfare")) {
            WelfarePageUtils.Companion.dismissWelfareIntroduction();
        }
        // Exposure with type "click", as opposed to the "default" recorded once at startup.
        trackTabExpose(tag, "click");
        startTargetPage(tag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Order matters. The splash ad gets the first chance to consume a key, then the tab host,
        // then the bookshelf helper for back or menu. For example, back during a splash goes to
        // the splash controller before any exit dialog.
        if (splashView != null && splashView.onKeyDown(keyCode, event)) {
            return true;
        }

        if (handleTabKeyDown(keyCode, event)) {
            return true;
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
                && BookShelfTaskHelper.tryShow(this)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with file or audio downloads still running for the current user asks for
            // confirmation. Otherwise it shows the regular exit dialog. In both cases the key is
            // consumed and never reaches super.
            if (DownloadManager2.getInstance().hasDownloadingForCurrentUser() || BatchDownloadManager.hasAnyAudioTask(AccountUtil.getCurrentUserId())) {
                showExitConfirm();
            } else {
                showExitAdDialog();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a first-start book open that has not fired yet, so it cannot run after the
        // activity is destroyed.
        if (appStartHandler != null) {
            appStartHandler.removeCallbacksAndMessages(null);
            appStartHandler = null;
        }
        TaskScheduler.getInstance().flush(100013);

        EventBus.unregister(this);
        AccountManagerProvider.getInstance().removeAccountListener(mOnAccountStatusChangedListener);
        AccountManagerProvider.getInstance().removeAccountListener(appStateListener);
        PushAppChecker.getInstance().onDestroy();
        // Tears down what onCreate registered (event bus, account listeners, receiver, foreground
        // listener) and clears app-wide caches.
        AppExitHelper.onExit();
        CacheHelper.clearAll();
        release();
        unregisterReceiver(connectivityReceiver);
        ForegroundMonitor.getInstance().removeListener(this);
        ClipboardCache.clearCache();
    }

    private void release() {
        // Any throwable is logged so teardown cannot crash onDestroy. The steps after a failing
        // one are skipped.
        try {
            FileUtils2.clearCacheInBackground();
            TaskExecutor.shutdown();
            BookMarkInfoManager.release();
            UserLogManager.releaseWithLogLevel(7);
            ImageLoader.release();
            ProtocolDisplayManager.resetShowCount();
            DialogDataManager.Companion.getInstance().release();
            SplashHelper.clearStaleSettings();
            UnlockSplashManager.clearStaleSettings();
            if (reachHelper != null) {
                reachHelper.onDestroy();
            }
            TitleGuideConfig.release();
            SkinWindowManager.release();
        } catch (Throwable e) {
            AppLog.error(TAG, "release error: " + e);
        }
    }

    /**
     * 处理 Intent 中的 tab 及跳转参数
     *
     * @param checkStartData 是否处理首次启动配置数据
     */
    private void handleIntent(final boolean checkStartData) {
        // openBookFlag is refreshed from each intent. The tab is selected immediately, even during
        // a splash, while dispatching the intent waits in pendingActions until the splash ends.
        final Intent intent = getIntent();
        openBookFlag = intent.getBooleanExtra("com.norveza.intent.extra.OPEN_BOOK", false);
        handleTabIntent(intent);
        if (isSplashShowing()) {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    dispatchIntent(intent, checkStartData);
                }
            });
        } else {
            dispatchIntent(intent, checkStartData);
        }
    }

    /**
     * Tries targets in order and stops at the first one that starts. handleFirstStartData returns
     * false on every path, so the cached router URI is always tried next. Because
     * isDeepLinkHandled returns false, scanned content is tried only when firstCheck is true and
     * no router URI opened; handleRouterIntent runs only if scanning opened nothing.
     */
    private void dispatchIntent(Intent intent, boolean firstCheck) {
        boolean started = false;
        if (firstCheck) {
            started = handleFirstStartData();
        }
        if (!started) {
            started = handleRouterUri();
        }
        if (!started && !isDeepLinkHandled() && firstCheck) {
            ScanContentHandler.scanAndOpen(this, new ContentCallback() {
                @Override
                public void onResult(boolean opened) {
                    if (!opened) {
                        handleRouterIntent(intent);
                    }
                }
            });
        }
    }

    private boolean handleRouterUri() {
        // Both cache entries are removed as they are read, so a router target is used at most
        // once. A Uri without a String "from" entry is still consumed, and the method returns
        // false.
        Object rawUri = CacheHelper.getAndRemove("router_uri");
        if (rawUri instanceof Uri) {
            Object rawFrom = CacheHelper.getAndRemove("router_from");
            if (rawFrom instanceof String) {
                SqRouter.create().setFrom((String) rawFrom).openUri((Uri) rawUri);
                return true;
            }
        }
        return false;
    }

    private boolean handleFirstStartData() {
        // The flag is written only by the ChannelBookOperateData handler, so once a channel
        // payload has been handled, later launches skip the delayed open.
        if (SharedPrefsUtils.getBoolean2("", "key_has_handle_appstart_data", false)) {
            return false;
        }
        if (appStartHandler == null) {
            appStartHandler = new Handler(Looper.getMainLooper());
        }
        if (AppConfig.DEBUG) {
            AppLog.debug("FeedChannel", "handleAppFirstStartData");
        }
        // Opens the first-start book with empty data after 1000 ms. A channel event arriving
        // within that second cancels this runnable and opens its own target instead. The method
        // returns false in either case.
        appStartHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.DEBUG) {
                    AppLog.debug("FeedChannel", "handleAppFirstStartData arrival");
                }
                appStartHandler = null;
                BookOpener.openFirstStartBook(MainActivity.this, "");
            }
        }, 1000);
        return false;
    }

    private boolean handleTabIntent(Intent intent) {
        // An explicit TAB_NAME extra wins. Otherwise a scheme_page value is mapped to a tag, and a
        // page with no mapping selects nothing.
        String tag = intent.getStringExtra("com.norveza.intent.extra.TAB_NAME");
        if (!TextUtils.isEmpty(tag)) {
            selectTab(tag);
            return true;
        }

        String page = intent.getStringExtra("scheme_page");
        if (!TextUtils.isEmpty(page)) {
            tag = HomeTabHostView.pageToTag(page);
            if (!TextUtils.isEmpty(tag)) {
                selectTab(tag);
                return true;
            }
        }
        return false;
    }

    /**
     * 处理 Intent
     */
    private boolean handleRouterIntent(Intent intent) {
        try {
            if (intent != null) {
                String filePath;
                // A file path from the file-scheme handler takes priority. The last bookmark is
                // opened only when OPEN_BOOK was set and the recently-read preference is on. Any
                // exception, including a failed String cast, is logged and yields false.
                if ((filePath = (String) FileSchemeUtil.getFileBrowserPathData()) != null && filePath.length() > 0) {
                    BookOpener.enterBookByPath(this, filePath, -1);
                    return true;
                } else if (openBookFlag && AppPrefs.isRecentlyReadOpened()) {
                    openLastBookmark();
                    return true;
                }
            }
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
        return false;
    }

    private boolean isDeepLinkHandled() {
        return false;
    }

    private void openLastBookmark() {
        List<BookMarkInfo> listmark = BookMarkInfoManager.getInstance().getTopBookMarkList();
        // Opens the first entry of the top bookmark list and flags the bookshelf to be selected on
        // the next resume. An empty or null list opens nothing.
        if (listmark != null && listmark.size() > 0) {
            openBookOnResume = true;
            BookOpener.openBook(this, listmark.get(0), -1);
        }
    }

    public void showDialogs(boolean userRequest) {
        // Checked now and again inside the task, because the task may run much later, after the
        // splash ends.
        if (isFinishing()) {
            return;
        }

        final Runnable showDialogsTask = new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                DialogDataManager dialogDataManager = DialogDataManager.Companion.getInstance();
                // Uses the tab tag current when the task runs. The callback then lets the
                // read-back dialog be checked once the operation dialog check is done.
                dialogDataManager.checkShowDialog(MainActivity.this, getCurrentTabTag(), userRequest, new Runnable() {
                    @Override
                    public void run() {
                        ReaderOperationPresenter.INSTANCE.showReadBackDialogIfNeed(MainActivity.this);
                    }
                });
            }
        };

        if (isSplashShowing()) {
            // While the splash is up, the task waits in pendingActions. Otherwise runOnUiThread
            // runs it immediately when called on the main thread.
            pendingActions.add(showDialogsTask);
        } else {
            runOnUiThread(showDialogsTask);
        }
    }

    private void refreshBookshelf() {
        SkinWindowManager.register(this);
    }

    /**
     * 退出二次确认
     */
    private void showExitConfirm() {
        // The button labelled cancel only dismisses the dialog. Confirming updates the batch
        // download state for the current user and then finishes the activity.
        new SqAlertDialog.Builder(this)
                .setCanceledOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setLayoutStyle(4)
                .setButtonOrder(-2)
                .setTitleRes(R.string.bookshelf_exit_tip_title_text)
                .setMessageRes(R.string.main_exit_dialog_message)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.bookshelf_exit_tip_confirm_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BatchDownloadManager.updateDownloadStateAsync(AccountUtil.getCurrentUserId(), false);
                                finish();
                            }
                        }).show2();
    }

    private void showExitAdDialog() {
        // Any reach popup is dismissed first so it does not overlap the exit dialog.
        if (reachHelper != null) {
            reachHelper.dismissPopup();
        }
        exitDialog = new SqAlertDialog.Builder(this)
                .setCanceledOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setLayoutStyle(4)
                .setButtonOrder(-2)
                .setTitleRes(R.string.bookshelf_exit_tip_title_text)
                .setMessageRes(R.string.bookshelf_exit_tip_text)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing on dismiss, including outside-touch cancels, keeps the field
                        // from pointing at a dialog that is gone.
                        exitDialog = null;
                    }
                })
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        TrackerManager.ExposeEvent ae = new TrackerManager.ExposeEvent();
                        ae.setPageId("page_main").setSpm(TrackerIds.SPM_13045461).setActionId("app_exit_show");
                        TrackerManager.getInstance().track(ae);
                    }
                })
                .setPositiveButton(R.string.bookshelf_exit_tip_cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitDialog = null;
                        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
                        ctrlEvent.setPageId("page_main").setSpm(TrackerIds.SPM_13045461).setActionId("app_exit_cancel");
                        TrackerManager.getInstance().track(ctrlEvent);
                    }
                })
                .setNegativeButton(R.string.bookshelf_exit_tip_confirm_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The exit path runs in order: the share UI message, stopping
                                // voice playback, the app-out event, finish, the exit tracking,
                                // then killing the process. The tracking call is made before the
                                // process is killed.
                                ServiceManager.getService(ShareUiHandler.class).showMessage(AppContextHolder.getApplication(), null);
                                VoiceServiceManager.getInstance().closeVoice(false);
                                OperateReachManager.sendAppOutEvent();
                                exitDialog = null;
                                finish();
                                TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
                                ctrlEvent.setPageId("page_main").setSpm(TrackerIds.SPM_13045461).setActionId("app_exit_exit");
                                TrackerManager.getInstance().track(ctrlEvent);
                                // The process is killed only when the app context holder has been
                                // initialized.
                                if (AppContextHolder.isInitialized()) {
                                    ProcessUtils.killCurrentProcess();
                                }
                            }
                        }).show2();
    }

    @Override
    public void notifyUIReady() {
        // The guarded block runs once per instance. super.notifyUIReady and refreshBookshelf run
        // on every call.
        if (!uiReady) {
            uiReady = true;
            HomeOperationPresenter.INSTANCE.fullyRequest();
            PushAppChecker.getInstance().checkInstallTime(getApplicationContext());
            initAfterReady();
            UninstallHelper.saveUninstallUrl();
            CrashManager.getInstance().fillDeviceInfo();
        }
        super.notifyUIReady();
        refreshBookshelf();
    }

    private void initAfterReady() {
        // Batching is off while these tasks are queued and turned on when initAfterReady returns.
        TaskExecutor.setBatching(false);
        PersonalizedRepository preference = PersonalizedRepository.create();
        preference.restoreAdRecomIfDue();
        preference.syncRecommandState(false);
        installSplitFeatures();
        initPush();
        uploadPreferences();
        checkSplashAd();
        downloadFonts();
        loadMsgNum();
        if (UserManager.isLogin()) {
            UserRepository.obtain().fetchUserInfo(resource -> onUserInfoFetchedInit(resource));
        }
        TaskExecutor.setBatching(true);
    }

    private static void onUserInfoFetchedInit(Resource resource) {
    }

    private void installSplitFeatures() {
        // Read from remote app config, defaulting to true when no value is present.
        boolean isPreInstallSplit = com.norveza.support.appconfig.AppConfig.getBoolean("isPreInstallSplit", true);
        if (isPreInstallSplit) {
            QigsawManager.preInstallSplits(null);
        }
    }

    private void downloadFonts() {
        // Runs on the task executor with a task name, off the main thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FontLoader.downloadFont();
            }
        }, "downloadFont");
    }

    private void loadMsgNum() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MessageCenterManager.getInstance().loadNum(true);
            }
        }, "loadMsgNum");
    }

    private void checkSplashAd() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SplashManager.preloadSplash();
            }
        }, "checkSplashAdInfo");
    }

    private void initPush() {
        PushAgent.scheduleLocalPush();
        LocalPushManager.scheduleNewUserPush();
    }

    private void uploadPreferences() {
        // A saved preference tag is applied in the background only when one exists.
        if (PreferenceGenderHelper.hasSavedPreferenceTag()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    PreferenceGenderHelper.applySavedPreference();
                }
            }, "uploadPreference");
        }
    }

    /**
     * Passes userRequest true, unlike the lifecycle-driven calls, which pass false.
     */
    @Subscribe
    public void onEventMainThread(DialogDataRefreshEvent event) {
        if (!isFinishing()) {
            showDialogs(true);
        }
    }

    @Subscribe
    public void onEventMainThread(UserStateChangeBus event) {
        DbUserInfo oldUser;
        DbUserInfo newUser;
        // Both user ids are resolved from the local account table. If either lookup misses, for
        // example an id with no stored row, no account-change notice is sent and no user info is
        // fetched.
        oldUser = AccountDao.getInstance().getUserById(event.getOldUserId());
        newUser = AccountDao.getInstance().getUserById(event.getNewUserId());
        if (oldUser != null && newUser != null) {
            AccountManagerProvider.getInstance().notifyAccountChanged(oldUser, newUser);
            UserRepository.obtain().fetchUserInfo(resource -> onUserInfoFetched(resource));
        }
    }

    @Subscribe
    public void onEventMainThread(EnableRefreshHeadEvent event) {
    }

    private static void onUserInfoFetched(Resource resource) {
    }

    @Subscribe
    public void onEventMainThread(EventRefreshNew event) {
    }

    @Subscribe
    public void onEventMainThread(ChannelBookOperateData data) {
        if (AppConfig.DEBUG) {
            AppLog.debug("FeedChannel", "onEventMainThread channelBookOperateData");
        }

        // An actionable payload that arrives while the delayed first-start open is pending cancels
        // it. It also saves the flag so later launches skip the delayed open. If the open already
        // fired, the flag is not saved, but the payload below is still acted on.
        if (appStartHandler != null && hasPendingOperate(data)) {
            SharedPrefsUtils.putBoolean("", "key_has_handle_appstart_data", true);
            appStartHandler.removeCallbacksAndMessages(null);
            appStartHandler = null;
        }

        if (data == null || TextUtils.isEmpty(data.getJsonData())) {
            return;
        }

        // Type 1 opens a book when a book id is present, passing the raw JSON along. Type 2 opens
        // the route URL. Other types, or missing fields, do nothing.
        if (data.getMsgType() == 1) {
            if (!TextUtils.isEmpty(data.getBookId())) {
                // 打开对应书籍
                BookOpener.openFirstStartBook(this, data.getJsonData());
            }
        } else if (data.getMsgType() == 2) {
            String url = data.getRouteUrl();
            if (!TextUtils.isEmpty(url)) {
                SqRouter.createWithActivity(this).openUrl(url);
            }
        }
    }

    /**
     * Uses the same checks as the dispatch in the event handler, so the delayed open is cancelled
     * only when the payload will itself open something.
     */
    private boolean hasPendingOperate(ChannelBookOperateData data) {
        if (data == null || TextUtils.isEmpty(data.getJsonData())) {
            return false;
        }
        if (data.getMsgType() == 1) {
            return !TextUtils.isEmpty(data.getBookId());
        } else if (data.getMsgType() == 2) {
            return !TextUtils.isEmpty(data.getRouteUrl());
        }
        return false;
    }

    private void clearBookshelfState() {
    }

    private void handleThemeUpdate() {
        // Without the skin capability, no theme listener is installed, and the title bar drawable
        // keeps the value loaded in onCreate.
        SkinTalent talent = getTalent(SkinTalent.class);
        if (talent == null) {
            return;
        }
        talent.addISkinUpdateListener(new ISkinView() {
            @Override
            public void onThemeUpdate() {
                titleBarDrawable = SkinResourceUtils.getDrawable(R.drawable.titlebar_bg);
            }
        });
    }

    @Override
    public boolean isSplashAllowed() {
        // Refuses another splash while this screen is already showing one.
        return !isSplashShowing();
    }

    private void onSplashFinished() {
        // Undoes the fullscreen flag set for the splash. splashView is cleared before the queued
        // actions run, so any showDialogs or handleIntent calls they make run directly instead of
        // being queued again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        splashView = null;
        if (!pendingActions.isEmpty()) {
            for (Runnable action : pendingActions) {
                action.run();
            }
            pendingActions.clear();
        }
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Time of the last handled broadcast. It starts at 0, so the first connected broadcast
        // always passes the throttle.
        private long lastReceiveTime = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on connectivity broadcasts received while a network is connected;
            // disconnects are ignored.
            if (intent != null && TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)
                    && NetworkUtils.isNetworkConnected()) {

                // 此广播可能在短时间内被频繁触发，所以设置最低30秒间隔
                long currentTime = System.currentTimeMillis();
                long duration = currentTime - lastReceiveTime;
                // Broadcasts within 30 seconds of the last handled one are dropped. For example,
                // with handled events at 0 s, a broadcast at 10 s is skipped and one at 35 s runs.
                // The window is measured from the last handled event, not the last received one.
                if (duration < 30000) {
                    return;
                }
                lastReceiveTime = currentTime;
                HomeOperationPresenter.INSTANCE.noDialogFullyRequest();
                UserRepository.obtain().checkRegisterSuccessful();
            }
        }
    };

    private void trackTabExpose(String selectedTag, String value) {
        // Exposure event for the given tab, with value "default" at startup and "click" on tab
        // changes.
        TrackerManager.OtherEvent oe = new TrackerManager.OtherEvent();
        oe.setPageId("page_main").setSpm(TrackerIds.SPM_13045461).setActionId("page_main_tab_expose")
                .putParam("tab", selectedTag)
                .putParam("type", value);
        TrackerManager.getInstance().track(oe);
    }
}
