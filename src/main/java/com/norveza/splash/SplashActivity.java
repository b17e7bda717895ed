/*
 * Runs the app's cold start from the splash screen to the home or introduction page. onCreate does
 * one of three things: it exits at once for a non-root launch, hands off to PermissionActivity
 * when a permission check is due, or runs initSplash and then continueStartup once any protocol
 * dialog is agreed. Startup then moves forward through SafeHandler messages while a background
 * job, a stepped TaskScheduler job and the user registration callback run alongside.
 * pendingTaskCount joins these paths: enterNextPage navigates only when the last of them brings it
 * to zero.
 */
package com.norveza.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.talent.baseact.systembar.CutoutScreenManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.permission.StorageChecker;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.analytics.RealTimeRbiTask;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.utils.PermissionRequester;
import com.norveza.app.NorvezaApplication;
import com.norveza.app.utils.PerfTracker;
import com.norveza.base.FeatureSwitch;
import com.norveza.base.Resource;
import com.norveza.base.exception.ExceptionCollector;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.protocol.ProtocolDisplayManager;
import com.norveza.browser.BrowserConfig;
import com.norveza.common.AppPrefs;
import com.norveza.common.CommonParams;
import com.norveza.common.utils.WebpSupportChecker;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.home.MainActivity;
import com.norveza.introduction.IntroductionLauncher;
import com.norveza.model.collection.ConfigSp;
import com.norveza.operation.home.HomeOperationPresenter;
import com.norveza.permission.PermissionActivity;
import com.norveza.router.RouterUtils;
import com.norveza.service.CheckMarksUpdateJobApi;
import com.norveza.service.UninstallHelper;
import com.norveza.service.push.KeepAliveAgent;
import com.norveza.service.push.a.BadgeUtil;
import com.norveza.service.update.AppLaunchInitializer;
import com.norveza.skin.intent.SkinChangeUtil;
import com.norveza.skin.intent.SkinIntentFactory;
import com.norveza.splash.shelfpresetbook.ShelfPresetBookManager;
import com.norveza.launch.LaunchHelper;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ForegroundMonitor;
import com.norveza.support.global.app.MyTask;
import com.norveza.support.global.app.SafeHandler;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.user.data.UserRepository;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SplashActivity extends BaseSplashActivity implements SafeHandler.MessageListener {

    private static final String TAG = "SplashActivity";
    /**
     * Bundle given to onCreate. initConfigVersion keeps it until message -2 passes it to the base
     * class and clears it.
     */
    private Bundle savedBundle;
    private SafeHandler mHandler;
    private long startTime;
    // Number of startup jobs that must finish before leaving the splash page
    private AtomicInteger pendingTaskCount = new AtomicInteger(0);
    /**
     * Set by the 7 s timeout message. After that, onResourceReady no longer calls tryEnterOnce.
     */
    private boolean timeoutReached = false;
    /**
     * Guarded by tryEnterOnce so that the user callback and the timeout together decrement
     * pendingTaskCount only once.
     */
    private boolean canEnterNext = true;
    /**
     * Set when free storage is under the threshold. Startup then stops before any launch message
     * is sent, and onKeyDown reads this flag.
     */
    private boolean lowMemory = false;

    /**
     * Takes the first of three pendingTaskCount shares, so the count is 1 here. loadInBackground
     * raises it to 2 and initHomeCache to 3.
     */
    private void initSplash(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ForegroundMonitor.getInstance().block();
        pendingTaskCount.incrementAndGet();
        mHandler = new SafeHandler(this);
        startTime = System.currentTimeMillis();
        initView();
        final View cachedDecorView = getWindow().peekDecorView();
        // Hooks the first frame to report the page as shown. The listener removes itself before
        // returning false, so only that one draw pass is cancelled and later frames draw normally.
        // reportShown is posted instead of being called directly.
        cachedDecorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        reportShown();
                    }
                });
                cachedDecorView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    private void initView() {
        setContentView(R.layout.layout_splash);
        if (SkinSettingManager.getInstance().isNightMode()) {
            findViewById(R.id.splash_mask_view)
                    .setBackgroundColor(getResources().getColor(R.color.c_nightlayer_final));
        }
        ((ImageView) findViewById(R.id.splash_logo_layout)).setImageResource(R.drawable.icon_splash);
    }

    /**
     * Never calls super.onCreate itself. Each branch does it exactly once: initSplash, the
     * permission branch of dispatchLaunch, or the early-exit branch below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PerfTracker.checkTimeout();
        setAutoCheckNecessaryPermission(false);
        setTitle(getString(R.string.app_name));
        TaskScheduler.getInstance().flush(100002);
        setSlideable(false);
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String splashExtra = intent.getStringExtra("SplashExtra");
            boolean isFromView = TextUtils.equals(action, Intent.ACTION_VIEW);
            // True when either the SplashExtra extra or the router's from-extra marks a push.
            boolean isFromPush = TextUtils.equals(splashExtra, "SplashExtra_from_push")
                    | TextUtils.equals(RouterUtils.getFromExtra(intent), "push");
            // A launch is handled only when this activity roots its task or came from a VIEW
            // intent or a push. Otherwise the splash reports itself shown and closes at once.
            if (isTaskRoot() || isFromView || isFromPush) {
                dispatchLaunch(intent, savedInstanceState, isFromPush);
            } else {
                super.onCreate(savedInstanceState);
                reportShown();
                finish();
            }
        } catch (Exception e) {
            // Any failure during dispatch closes the page instead of leaving a half-set-up splash.
            AppLog.errorTrace(TAG, e);
            finish();
        }
        // Runs on every path, including the ones that finish early.
        registerExceptionReporter();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CutoutScreenManager.onAttachToWindow(this);
    }

    /**
     * permissionRequests is null either when shouldCheckRecord is false or when the requester
     * returns null, and in that case the normal splash runs. Otherwise the page only shows its
     * layout and the protocol dialog if due, stops perf tracking, forwards the intent to
     * PermissionActivity and finishes. mHandler stays null on that path.
     */
    private void dispatchLaunch(final Intent intent, final Bundle savedInstanceState, final boolean fromPush) {
        final ArrayList<String[]> permissionRequests = shouldCheckRecord(intent) ?
                PermissionRequester.getPermissionsToRequest(false) : null;
        if (permissionRequests == null) {
            initSplash(savedInstanceState);
            // While the protocol dialog is pending, continueStartup waits for onAgree. Without
            // agreement, startup does not continue.
            if (ProtocolDisplayManager.needShowProtocol()) {
                PerfTracker.cancel();
                ProtocolDisplayManager.showProtocolDialog(this, false, new ProtocolDisplayManager.AgreeCallback() {
                    @Override
                    public void onAgree() {
                        continueStartup(savedInstanceState, fromPush);
                    }
                });
            } else {
                continueStartup(savedInstanceState, fromPush);
            }
        } else {
            PerfTracker.cancel();
            super.onCreate(savedInstanceState);
            initView();
            if (ProtocolDisplayManager.needShowProtocol()) {
                ProtocolDisplayManager.showProtocolDialog(this, false, new ProtocolDisplayManager.AgreeCallback() {
                    @Override
                    public void onAgree() {
                        requestPermissions(intent, permissionRequests);
                    }
                });
            } else {
                requestPermissions(intent, permissionRequests);
            }
        }
    }

    private boolean shouldCheckRecord(Intent intent) {
        // A KEY_NEED_CHECK_RECORD extra set to false skips the check. A missing extra or a null
        // intent falls through, so the check is needed only while the protocol is still to be
        // shown.
        if (intent != null && !intent.getBooleanExtra("KEY_NEED_CHECK_RECORD", true)) {
            return false;
        }
        return ProtocolDisplayManager.needShowProtocol();
    }

    private void requestPermissions(Intent intent, ArrayList<String[]> permissions) {
        PermissionActivity.startPermissionActivity(this, intent, permissions);
        finish();
    }

    /**
     * The order matters. Config version comes first, then the application setup that needs
     * agreement, then the storage check, which decides whether launch messages are sent.
     */
    private void continueStartup(Bundle savedInstanceState, boolean fromPush) {
        initConfigVersion(savedInstanceState);
        NorvezaApplication.initWithProtocalAgreed();
        checkLowMemory(fromPush);
    }

    private void checkLowMemory(boolean fromPush) {
        if (!fromPush) {
            ColdSplashManager.getInstance().reset();
        }
        // Example: if index 1 holds 0, available is 0 and the page stays. Negative values are not
        // treated as low.
        long available = FileUtils2.getExternalStorageSize()[1] * 1024L;
        // Too little free space: stay on the splash page and swallow the back key
        if (available < 512L && available >= 0) {
            lowMemory = true;
        } else {
            sendLaunchMessages();
        }
    }

    private void registerExceptionReporter() {
        ExceptionCollector.setListener(new ExceptionReporter());
    }

    private static void initWebView() {
        BrowserConfig.initWebView();
    }

    /**
     * -8 starts loading at once. -11 calls reportShown again after 5 s, whether or not the
     * pre-draw hook already did.
     */
    private void sendLaunchMessages() {
        trackLaunch("cold");
        Message loadResMsg = mHandler.obtainMessage(-8);
        mHandler.sendMessage(loadResMsg);
        Message reportShow = mHandler.obtainMessage(-11);
        mHandler.sendMessageDelayed(reportShow, 5000);
    }

    /**
     * Sends the app_active event with the given launch type. This class passes "cold".
     */
    public static void trackLaunch(String launchType) {
        TrackerManager.CtrlEvent appActive = new TrackerManager.CtrlEvent();
        appActive.setPageId("page_main").setSpmCnt(TrackerIds.SPM_PAGE_MAIN)
                .setActionId("app_active").putParam("launch_type", launchType);
        TrackerManager.getInstance().track(appActive);
    }

    /**
     * Holds back the base class work. Here only setConfigVersion runs, and only when storage
     * permissions are granted and params need preparing. The full base initConfigVersion runs
     * later, from message -2 through restoreConfigVersion.
     */
    @Override
    protected void initConfigVersion(Bundle savedInstanceState) {
        savedBundle = savedInstanceState;
        if (StorageChecker.checkAllPermissions() && CommonParams.needPrepareParams()) {
            super.setConfigVersion();
        }
    }

    private void restoreConfigVersion() {
        super.initConfigVersion(savedBundle);
        savedBundle = null;
    }

    @Override
    protected void onStatisticsResume() {
        // Base statistics are skipped while the protocol still needs showing, and in debug mode
        // when the record hint is on. onStatisticsPause uses the same test, so resume and pause
        // stay paired.
        if ((!FeatureSwitch.isDebugMode() || !ConfigSp.isRecordHint()) && !ProtocolDisplayManager.needShowProtocol()) {
            super.onStatisticsResume();
        }
    }

    @Override
    protected void onStatisticsPause() {
        if ((!FeatureSwitch.isDebugMode() || !ConfigSp.isRecordHint()) && !ProtocolDisplayManager.needShowProtocol()) {
            super.onStatisticsPause();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -8:
                startAsyncLoad();
                break;
            case -6:
                timeoutReached = true;
                tryEnterOnce();
                break;
            case -2:
                restoreConfigVersion();
                if (!WebpSupportChecker.loadWebpSupportState()) {
                    WebpSupportChecker.checkWebpSupport(getApplicationContext());
                }
                // initHomeCache raises the pending count before initUserAndTimeout can trigger any
                // decrement.
                initHomeCache();
                initUserAndTimeout();
                break;
            case -11:
                reportShown();
                break;
        }
    }

    private void reportShown() {
        // 100004 is also the token under which the home cache task and the posted startup steps
        // are queued.
        TaskScheduler.getInstance().flush(100004);
    }

    private void startAsyncLoad() {
        loadInBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TaskScheduler.getInstance().flush(100005);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TaskScheduler.getInstance().flush(100003);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TaskScheduler.getInstance().flush(100006);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskScheduler.getInstance().flush(100007);
    }

    @Override
    public void finish() {
        // mHandler is null when initSplash never ran. Dropping its queued messages keeps the
        // timeout and report messages from firing after finish.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Blocks ForegroundMonitor again, as initSplash does, when an intent is delivered anew.
        ForegroundMonitor.getInstance().block();
        super.onNewIntent(intent);
    }

    private void initHomeCache() {
        TaskScheduler.getInstance().postTask(100004, 1, new TaskScheduler.StepHandler() {
            @Override
            public boolean handleToken(int token, int step) {
                HomeOperationPresenter.INSTANCE.initCacheData();
                return true;
            }

            @Override
            public int getMaxStep() {
                return 0;
            }
        });
        pendingTaskCount.incrementAndGet();
        // Steps run synchronously when the application was created under 1000 ms ago, and are
        // posted under token 100004 otherwise. For example, 400 ms since creation means runSync.
        runStartupSteps(System.currentTimeMillis() - NorvezaApplication.sAppCreateTime < 1000);
    }

    private void runStartupSteps(boolean sync) {
        // Steps 0 to 6 each do one setup job and return false. Any other step takes the default
        // branch, which counts this job as done through enterNextPage and returns true.
        TaskScheduler.StepHandler handler = new TaskScheduler.StepHandler() {
            @Override
            public boolean handleToken(int token, int step) {
                switch (step) {
                    case 0:
                        SkinChangeUtil.changeSkin(SkinIntentFactory.emptyIntent(), null);
                        return false;
                    case 1:
                        AppConfigManager.getInstance();
                        return false;
                    case 2:
                        BadgeUtil.clearBadge(getApplicationContext());
                        return false;
                    case 3:
                        handlePushPermission();
                        return false;
                    case 4:
                        initWebView();
                        return false;
                    case 5:
                        BookMarkInfoManager.getInstance().initCache(null);
                        return false;
                    case 6:
                        CheckMarksUpdateJobApi.startJob2(getApplicationContext());
                        return false;
                    default:
                        enterNextPage();
                        return true;
                }
            }

            @Override
            public int getMaxStep() {
                return 100;
            }
        };
        if (sync) {
            TaskScheduler.getInstance().runSync(0, handler);
        } else {
            TaskScheduler.getInstance().postTask(100004, 0, handler);
        }
    }

    private void handlePushPermission() {
        boolean notificationRemind = AppPrefs.isNotificationRemindEnabled(getApplicationContext());
        boolean actionRemind = AppPrefs.isActionRemindEnabled(getApplicationContext());
        // pushInit runs only while the first-start flag is set and at least one remind setting is
        // on. The flag is then cleared, so later launches skip it.
        if (AppPrefs.isFirstStartAgoo() && (notificationRemind || actionRemind)) {
            pushInit();
            AppPrefs.setFirstStartAgoo(false);
        }
    }

    /**
     * Called once by each of three jobs. With the count at 3, the first two calls return early at
     * 2 and 1, and the third reaches 0 and navigates. Navigation goes through
     * CommonUtils.runOnUiThread because callers may be background threads. The splash finishes
     * even if starting the next page throws.
     */
    private void enterNextPage() {
        int remaining = pendingTaskCount.decrementAndGet();
        if (remaining > 0) {
            return;
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PerfTracker.markAppInit();
                    // Time-track launches and users who have seen the new-version tip go straight
                    // to MainActivity. Everyone else sees the introduction first.
                    if (isTimeTrackMode() || AppPrefs.isNewVersionTipShown()) {
                        MainActivity.startWithAd(SplashActivity.this, true, true);
                    } else {
                        IntroductionLauncher.launch(SplashActivity.this);
                    }
                } catch (Exception e) {
                    AppLog.errorTrace(TAG, e);
                }
                SplashActivity.this.finish();
            }
        });
    }

    /**
     * Read errors are logged and treated as false.
     */
    private boolean isTimeTrackMode() {
        boolean isTimeTrackMode = false;
        try {
            isTimeTrackMode = getIntent().getBooleanExtra("TIME_TRACK_MODE", false);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
        return isTimeTrackMode;
    }

    private void initUserAndTimeout() {
        LaunchHelper.loadStartupConfig();
        UserRepository.obtain().registerOrUpgrade(this::onResourceReady);
        // The 7 s timeout lets startup go on if the registration callback is slow or never comes.
        // Both routes go through tryEnterOnce.
        mHandler.sendEmptyMessageDelayed(-6, 7000);
    }

    private void onResourceReady(Resource resource) {
        ShelfPresetBookManager.getInstance().requestPresetBooks();
        if (!timeoutReached) {
            tryEnterOnce();
        }
    }

    /**
     * Synchronized together with canEnterNext so that the callback and the timeout count as one
     * completion.
     */
    private synchronized void tryEnterOnce() {
        if (canEnterNext) {
            enterNextPage();
            canEnterNext = false;
        }
    }

    private void pushInit() {
        TaskScheduler.getInstance().postTask(100010, 0, new TaskScheduler.StepHandler() {
            @Override
            public boolean handleToken(int token, int step) {
                KeepAliveAgent.setAppKeys(UninstallHelper.getUninstallUrl(), UninstallHelper.UNINSTALL_DIR_PATH);
                KeepAliveAgent.startKeepAlive(getApplicationContext());
                return false;
            }

            @Override
            public int getMaxStep() {
                return 0;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            TextUtils.equals("open", getIntent().getStringExtra("push_update"));
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * The background job holds the second pendingTaskCount share and gives it back after
     * AppLaunchInitializer finishes. Priority -1 runs it slightly above the default of 0.
     */
    private void loadInBackground() {
        mHandler.sendEmptyMessage(-2);
        pendingTaskCount.incrementAndGet();
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(-1);
                AppLaunchInitializer.initOnLaunch();
                enterNextPage();
            }
        }, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches the superclass. It returns true normally and false once lowMemory is
        // set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return !lowMemory;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Pair<String, String> getPageUTParams() {
        return new Pair<>("page_splash", TrackerIds.SPM_PAGE_SPLASH);
    }

    /**
     * Static, so it keeps no reference to the activity. Each report is sent by a one-task
     * TaskManager on a work thread, and the response is only logged.
     */
    private static class ExceptionReporter implements ExceptionCollector.ExceptionListener {
        @Override
        public void onReport(final String report) {
            TaskManager taskManager = new TaskManager("req_an_excption")
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskResult onExecute(TaskResult pre) {
                            RealTimeRbiTask logTask = new RealTimeRbiTask(report, "an_exception_log");
                            Result resp = logTask.getNetData();
                            AppLog.d(TAG, "result is null=" + (resp == null));
                            if (resp != null) {
                                AppLog.d(TAG, "code=" + resp.getCode() + ",msg=" + resp.getMsg()
                                        + ",result=" + (String) resp.getResult());
                            }
                            // The incoming result is passed on unchanged.
                            return pre;
                        }
                    });
            taskManager.execute();
        }
    }
}
