/*
 * Works as the launch screen and decides how a start should go before handing off to the main
 * screen or the introduction. onCreate finishes a second instance at once unless it was opened by
 * a VIEW intent or a push. In all other cases routeLaunch either passes control to
 * PermissionActivity or runs the splash flow. The splash flow goes in this order: optional
 * bookshelf record check, deferred config, a memory check, then a cold start through handler
 * messages. The cold start runs the service initializer in the background, and on the main thread
 * it runs config, token init steps and an account refresh with a timeout. The shared counter
 * pendingTasks goes up in startSplashFlow, runInitSteps and startLaunchTask. It goes down when the
 * token steps end, when the background initializer ends and once in finishOnce. Navigation happens
 * only when it reaches zero.
 */
package com.norveza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.talent.baseact.systembar.SystemBarCompat;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskContext;
import com.bravadex.android.utils.task.TaskManager;
import com.norveza.account.manager.AccountManager;
import com.norveza.activity.bookshelf.record.BookshelfRecordChecker;
import com.norveza.activity.bookshelf.model.BookMarkStore;
import com.norveza.activity.introduction.IntroductionLauncher;
import com.norveza.android.task.TaskScheduler;
import com.norveza.android.app.AppStartup;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.utils.PermissionUtils;
import com.norveza.android.utils.StringUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.app.utils.AppLoadingDialog;
import com.norveza.base.log.CrashReporter;
import com.norveza.base.log.util.Logger;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.ProtocolState;
import com.norveza.base.common.SplashHandler;
import com.norveza.base.common.utils.CommonUtils;
import com.norveza.base.model.properties.UserProperties;
import com.norveza.browser.BrowserConfig;
import com.norveza.common.CommonSettings;
import com.norveza.common.init.AppInitializer;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.callback.AccountCallback;
import com.norveza.timing.TimeTracker;
import com.norveza.model.reading.ReadingModeState;
import com.norveza.statistics.ExceptionLogRequest;
import com.norveza.statistics.PageUtConstants;
import com.norveza.statistics.StatisticsManager;
import com.norveza.operation.core.OperationManager;
import com.norveza.service.BookUpdateService;
import com.norveza.service.ServiceConfig;
import com.norveza.service.init.ServiceInitializer;
import com.norveza.service.external.ExternalIntentUtils;
import com.norveza.service.push.PushRegistry;
import com.norveza.service.push.manager.PushManager;
import com.norveza.skin.manager.SkinConfig;
import com.norveza.skin.manager.SkinHelper;
import com.norveza.splash.BaseSplashActivity;
import com.norveza.splash.SplashConfigManager;
import com.norveza.support.appconfig.AppConfig;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 启动页Activity
 */
public class SplashActivity extends BaseSplashActivity implements
        SplashHandler.HandlerCallback {

    /**
     * This is a boolean intent extra. A missing extra counts as true. Only an explicit false makes
     * needsRecordCheck skip the permission check.
     */
    public static final String NEED_CHECK_RECORD_KEY = "KEY_NEED_CHECK_RECORD";

    public static final String ACTION_TYPE_KEY = "Action_Type";

    public static final int REQUEST_CODE = 0x0c9;
    private static final String TAG = "SplashActivity";
    private static final boolean DEBUG = false;
    /**
     * Handler message codes read by handleMessage. Each one starts a single stage of the launch
     * sequence.
     */
    private static final int MSG_CONFIG_INIT = -2;
    private final static int MSG_TIMEOUT = -6;
    private static final int MSG_COLD_START = -8;
    private static final int MSG_SPLASH_SHOWN = -11;
    /**
     * A launch counts as coming from a push when EXTRA_SPLASH holds this value. In that case a
     * non-root instance carries on instead of finishing.
     */
    public static final String EXTRA_SPLASH = "SplashExtra";
    public static final String EXTRA_SPLASH_FROM_PUSH = "SplashExtra_from_push";
    private long startTime;

    /**
     * initConfigVersion keeps the saved state here until MSG_CONFIG_INIT replays it through the
     * base class. It is set back to null after that replay.
     */
    private Bundle pendingBundle;

    /**
     * Created only in startSplashFlow. It stays null on the early-exit and permission paths, so
     * finish() checks it before use.
     */
    private SplashHandler handler;

    /**
     * Counts the launch stages still running, from any thread. enterMainOrIntro decrements it and
     * goes on only at zero.
     */
    private AtomicInteger pendingTasks = new AtomicInteger(0);

    /**
     * Set when the 7000 ms timeout fires, so an account callback that arrives later does not call
     * finishOnce.
     */
    private boolean timedOut = false;

    /**
     * Makes sure finishOnce decrements pendingTasks at most once, whether the timeout or the
     * account callback comes first.
     */
    private boolean finishPending = true;

    /**
     * Set only on the low-memory path. Before that, onKeyDown consumes the back key. Afterwards it
     * returns false, and super is not called in either case.
     */
    private boolean backBlocked = false;

    /**
     * Set by the first reportSplashShown call, so the splash-shown event is raised only once.
     */
    private boolean splashShownReported = false;

    /**
     * Runs the base onCreate, counts the first pending stage and shows the splash layout. A
     * one-shot pre-draw listener then posts reportSplashShown when the first frame is about to
     * draw.
     */
    private void startSplashFlow(Bundle savedState) {
        super.onCreate(savedState);
        AppStartup.getInstance().markStart();
        pendingTasks.incrementAndGet();

        handler = new SplashHandler(this);
        startTime = System.currentTimeMillis();

        initView();
        // setContentView in initView has just created the decor view, so the peek finds a view to
        // attach the listener to.
        final View decorView = getWindow().peekDecorView();
        decorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                BaseApplication.getApplicationHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        reportSplashShown();
                    }
                });
                // The listener removes itself, so the shown report is posted only once. Returning
                // false cancels this single draw pass.
                decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    private void initView(){
        setContentView(R.layout.layout_splash);
        // In night mode, the mask over the splash gets the night layer colour.
        if (SkinSettingManager.getInstance().isNightMode()) {
            findViewById(R.id.splash_mask_view).setBackgroundColor(getResources().getColor(R.color.c_nightlayer_final));
        }
        ImageView splash_logo_layout = (ImageView) findViewById(R.id.splash_logo_layout);
        splash_logo_layout.setImageResource(R.drawable.icon_splash);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        // The loading dialog is shown before any branch is taken. routeLaunch cancels it on the
        // permission and record-check paths, and enterMainOrIntro dismisses it.
        AppLoadingDialog.show();
        setAutoCheckNecessaryPermission(false);
        setTitle(getString(R.string.app_name));
        TaskScheduler.getInstance().notifyEvent(100002);
        // 禁止滑动
        setSlideable(false);
        try {
            Intent intent = getIntent();
            String action = intent.getAction();

            String extra = intent.getStringExtra(EXTRA_SPLASH);
            final boolean isViewAction = TextUtils.equals(action, Intent.ACTION_VIEW);
            // A push launch is detected either by the splash extra or by the external source being
            // "push".
            boolean fromPush = TextUtils.equals(extra, EXTRA_SPLASH_FROM_PUSH)
                    | TextUtils.equals(ExternalIntentUtils.getSource(intent),
                    "push");
            // A second instance that is neither a VIEW action nor a push skips the whole splash
            // flow.
            if (!isTaskRoot() && !isViewAction && !fromPush) {
                super.onCreate(savedState);

                // The splash-shown event is still raised on this early exit, because this path
                // never attaches the pre-draw listener.
                reportSplashShown();
                finish();
            } else {
                routeLaunch(intent, savedState, fromPush);
            }
        } catch (Exception e) {
            // Any failure while routing closes the splash instead of letting the launch crash.
            Logger.e(TAG, e);
            finish();
        }
        // Registered on every path, including the early finish and the exception path.
        registerCrashReporter();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SystemBarCompat.apply(this);
    }

    /**
     * 根据场景决策启动路径。
     *
     * @param intent 本次启动携带的Intent
     * @param savedState 系统恢复状态
     * @param fromPush 是否来自推送
     */
    private void routeLaunch(Intent intent, Bundle savedState, boolean fromPush) {
        // The Pair holds the missing permissions and a request code, and it is fetched only when a
        // record check applies. A null value, either because no check applies or because the
        // helper returned null, selects the normal splash flow.
        Pair<String[], Integer> permissionCheck = needsRecordCheck(intent) ?
                PermissionUtils.getMissingPermissions(false) : null;
        if (permissionCheck == null) {
            startSplashFlow(savedState);
            // The record check is asynchronous. Initialization waits for its onChecked callback,
            // and the loading dialog is cancelled before the check starts.
            if (BookshelfRecordChecker.shouldCheck()) {
                AppLoadingDialog.cancel();
                BookshelfRecordChecker.check(this, false, new BookshelfRecordChecker.BookshelfRecordListener() {
                    @Override
                    public void onChecked() {
                        initAndEnter(savedState, fromPush);
                    }
                });
            } else {
                initAndEnter(savedState, fromPush);
            }
        } else {
            // On the permission branch only the base onCreate and the layout run. No handler is
            // created and nothing is added to pendingTasks before the hand-off.
            AppLoadingDialog.cancel();
            super.onCreate(savedState);
            initView();
            if (BookshelfRecordChecker.shouldCheck()) {
                BookshelfRecordChecker.check(this, false, new BookshelfRecordChecker.BookshelfRecordListener() {
                    @Override
                    public void onChecked() {
                        startPermissionFlow(intent, permissionCheck);
                    }
                });
            } else {
                startPermissionFlow(intent, permissionCheck);
            }
        }
    }

    private boolean needsRecordCheck(Intent intent) {
        // Example: an intent with the extra set to false gives false whatever the checker says. A
        // null intent or a missing extra defers to shouldCheck.
        return (intent == null || intent.getBooleanExtra(NEED_CHECK_RECORD_KEY, true)) &&
                BookshelfRecordChecker.shouldCheck();
    }

    private void startPermissionFlow(Intent intent, Pair<String[], Integer> permissionCheck) {
        // Forwards the original intent with the missing permission list and request code, then
        // closes the splash.
        PermissionActivity.startPermissionActivity(this, intent, permissionCheck.first,
                permissionCheck.second);
        finish();
    }

    /**
     * The order matters here. Config setup is deferred first, then the protocol-agreed init runs,
     * and the memory check decides last whether the cold start begins.
     */
    private void initAndEnter(Bundle savedState, boolean fromPush) {
        initConfigVersion(savedState);
        NorvezaApplication.initWithProtocalAgreed();
        checkMemoryAndStart(fromPush);
    }

    /**
     * 非推送唤起时处理闪屏配置，并判断可用内存是否不足
     */
    private void checkMemoryAndStart(boolean fromPush) {
        if (!fromPush) {
            // Splash configuration is prepared only for launches that did not come from a push.
            SplashConfigManager.getInstance().prepare();
        }
        final long[] total = CommonUtils.getMemoryInfo();
        // The second element of the memory info, multiplied by 1024, is compared with 512. A
        // negative result also takes the normal path.
        final long totalMemory = total[1] * 1024;
        if (totalMemory < 512 && totalMemory >= 0) {
            // 内存不足
            backBlocked = true;
        } else {
            // 可用内存充足，正常流程
            scheduleColdStart();
        }
    }

    private void registerCrashReporter() {
        CrashReporter.setCallback(new ExceptionLogReporter());
    }

    private static void initWebView() {
        BrowserConfig.initWebView();
    }

    private void scheduleColdStart() {
        // Reports a cold launch, then posts MSG_COLD_START, and handleMessage turns that into the
        // background stage.
        reportLaunchType("cold");
        Message coldStartMsg = handler.obtainMessage(MSG_COLD_START);
        handler.sendMessage(coldStartMsg);

        // 最迟5s后，如果还没有收到闪屏显示回调，上报一次
        final Message splashMsg = handler.obtainMessage(MSG_SPLASH_SHOWN);
        // A fallback report: if finish() has not cleared it by then and the splash has not been
        // reported yet, the message reports the splash as shown after 5000 ms.
        handler.sendMessageDelayed(splashMsg, 5000);
    }

    /**
     * Builds one app_active event on page_main, with launch_type set to the given value, for
     * example "cold" from scheduleColdStart.
     */
    public static void reportLaunchType(String launchType) {
        StatisticsManager.StatBuilder builder = new StatisticsManager.StatBuilder();
        builder.setPage("page_main")
                .setSpm(PageUtConstants.MAIN_SPM)
                .setEventName("app_active")
                .addParam("launch_type", launchType);
        StatisticsManager.getInstance().report(builder);
    }

    @Override
    protected void initConfigVersion(Bundle savedState) {
        // 延迟处理 ConfigVersion
        pendingBundle = savedState;
        if (PermissionUtils.hasRequiredPermissions() && ProtocolState.isAgreed()) {
            super.setConfigVersion();
        }
    }

    private void restoreConfigVersion(){
        // Replays the deferred base initialization with the stored bundle, then drops the
        // reference.
        super.initConfigVersion(pendingBundle);
        pendingBundle = null;
    }

    @Override
    protected void onStatisticsResume() {
        // Page statistics are skipped while the reading animation runs or while a bookshelf record
        // check is still pending.
        boolean readingAnimRunning = UserProperties.isReadingAnimEnabled() && ReadingModeState.isRunning();
        if (!readingAnimRunning && !BookshelfRecordChecker.shouldCheck()) {
            super.onStatisticsResume();
        }
    }

    @Override
    protected void onStatisticsPause() {
        boolean readingAnimRunning = UserProperties.isReadingAnimEnabled() && ReadingModeState.isRunning();
        if (!readingAnimRunning && !BookshelfRecordChecker.shouldCheck()) {
            super.onStatisticsPause();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages normally come in this order: COLD_START, then CONFIG_INIT posted by
        // startLaunchTask, then possibly TIMEOUT 7000 ms after the account refresh starts.
        // SPLASH_SHOWN is the 5000 ms fallback.
        switch (msg.what) {
            case MSG_SPLASH_SHOWN:
                reportSplashShown();
                break;
            case MSG_COLD_START:
                startBackgroundInit();
                break;
            case MSG_CONFIG_INIT:
                restoreConfigVersion();

                // The initializer runs here only if it has not already been initialized somewhere
                // else.
                if (!AppInitializer.isInitialized()) {
                    AppInitializer.init(getApplicationContext());
                }
                runInitSteps();
                checkAccountAndTimeout();
                break;
            case MSG_TIMEOUT:
                // The timeout lets the app go on even when the account refresh has not answered
                // yet.
                timedOut = true;
                finishOnce();
                break;
        }
    }

    private void reportSplashShown() {
        // This is called from the pre-draw post, from the early-exit path and from the 5000 ms
        // fallback message.
        if (splashShownReported) {
            return;
        }
        splashShownReported = true;
        TaskScheduler.getInstance().notifyEvent(100004);
    }

    private void startBackgroundInit() {
        startLaunchTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle callback sends its own event code to TaskScheduler after the base call.
        TaskScheduler.getInstance().notifyEvent(100005);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TaskScheduler.getInstance().notifyEvent(100003);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TaskScheduler.getInstance().notifyEvent(100006);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskScheduler.getInstance().notifyEvent(100007);
    }

    @Override
    public void finish() {
        if (handler != null) {
            // Clears queued messages, including the splash fallback and the timeout, so none of
            // them fire after the activity finishes.
            handler.removeCallbacksAndMessages(null);
        }

        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Launching again into the existing instance marks a new startup.
        AppStartup.getInstance().markStart();
        super.onNewIntent(intent);
    }

    private void runInitSteps() {
        // Queues OperationManager initialization as a task that returns true after one run. This
        // task does not change pendingTasks.
        TaskScheduler.getInstance().addTask(100004, 1,
                new TaskScheduler.TaskStepHandler() {
                    @Override
                    public boolean handleToken(int workId, int step) {
                        OperationManager.INSTANCE.init();
                        return true;
                    }

                    @Override
                    public int getMaxStep() {
                        return 0;
                    }
                });
        // Counts the token-step stage. The default branch in runTokenSteps releases it.
        pendingTasks.incrementAndGet();
        // Example: if the application was created 400 ms ago, this is under 1000, so the steps run
        // now through runTask. Otherwise they are queued with the scheduler.
        runTokenSteps(System.currentTimeMillis() - NorvezaApplication.sAppCreateTime < 1000);
    }

    private void runTokenSteps(boolean runSync) {
        final TaskScheduler.TaskStepHandler handler = new TaskScheduler.TaskStepHandler() {
            @Override
            public boolean handleToken(int workId, int step) {
                // Steps 0 to 6 each do one initialization and return false. Any step past 6 calls
                // enterMainOrIntro and returns true.
                switch (step) {
                    case 0:
                        SkinHelper.applySkin(SkinConfig.getCurrentSkin(), null);
                        break;
                    case 1:
                        AppConfig.loadConfig();
                        break;
                    case 2:
                        // 初始化PushManager
                        PushManager.init(getApplicationContext());
                        break;
                    case 3:
                        handlePushInit();
                        break;
                    case 4:
                        initWebView();
                        break;
                    case 5:
                        BookMarkStore.getInstance().refresh(null);
                        break;
                    case 6:
                        BookUpdateService.start(getApplicationContext());
                        break;
                    default:
                        enterMainOrIntro();
                        return true;
                }
                return false;
            }

            @Override
            public int getMaxStep() {
                return 100;
            }
        };

        if (runSync) {
            TaskScheduler.getInstance().runTask(0, handler);
        } else {
            TaskScheduler.getInstance().addTask(100004, 0, handler);
        }
    }

    private void handlePushInit() {
        boolean foregroundPush = CommonSettings.isForegroundPushEnabled(getApplicationContext());
        boolean backgroundPush = CommonSettings.isBackgroundPushEnabled(getApplicationContext());
        // The push service is registered only while init is still flagged and at least one of
        // foreground or background push is on. After registration the flag is cleared.
        if (CommonSettings.needInitPush()) {
            if (foregroundPush || backgroundPush) {
                initPushService();
                CommonSettings.setNeedInitPush(false);
            }
        }
    }

    private void enterMainOrIntro() {
        // Only the call that brings the count to zero goes on. Example: background done takes it
        // 3→2, tokens done 2→1, and finishOnce 1→0 triggers entry.
        if (pendingTasks.decrementAndGet() > 0) {
            return;
        }
        // Stages finish on different threads, so navigation is posted to the UI thread.
        StringUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    AppLoadingDialog.dismiss();
                    // Time-track launches and users who have already seen the introduction go to
                    // the main screen. Everyone else gets the introduction. finish() runs even if
                    // launching throws.
                    if (isTimeTrackMode() || CommonSettings.hasShownIntroduction()) {
                        MainActivity.launchWithAd(SplashActivity.this, true, true);
                    } else {
                        IntroductionLauncher.launch(SplashActivity.this);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                    // 进入Splash过程中出现异常,立即关闭splash
                }
                finish();
            }
        });
    }

    private boolean isTimeTrackMode() {
        // 如果发生异常,那么不用进入timeTrackMode
        boolean timeTrackMode = false;
        try {
            // A missing extra, or an error while reading it, counts as not being in time-track
            // mode.
            timeTrackMode = getIntent().getBooleanExtra(
                    "TIME_TRACK_MODE", false);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return timeTrackMode;
    }

    private void checkAccountAndTimeout() {
        TimeTracker.start();
        // When the account refresh finishes, it ends the wait through finishOnce unless the
        // timeout got there first. A cancel does nothing, so the timeout is left to move on.
        AccountManager.getInstance().refreshAccount(getApplicationContext(), new AccountCallback() {

            @Override
            public void onFinish(boolean success) {
                if (!timedOut) {
                    finishOnce();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        // Sets the longest wait for the account refresh to 7000 ms.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 7000);
    }

    /**
     * Synchronized so the timeout and the account callback cannot both get past the flag check.
     */
    private synchronized void finishOnce() {
        if (finishPending) {
            enterMainOrIntro();
            finishPending = false;
        }
    }

    /**
     * 初始化推送服务
     */
    private void initPushService() {
        // Queues push registration with the configured app key and secret under its own task
        // group.
        TaskScheduler.getInstance().addTask(100010,
                0, new TaskScheduler.TaskStepHandler() {
                    @Override
                    public boolean handleToken(int workId, int step) {
                        PushRegistry.setAppKey(ServiceConfig.getPushAppKey(), ServiceConfig.PUSH_APP_SECRET);
                        PushRegistry.register(getApplicationContext());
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
            String pushUpdaet = getIntent().getStringExtra("push_update");
            TextUtils.equals("open", pushUpdaet);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 异步初始化
     */
    private void startLaunchTask() {
        // Posts the config stage to the main thread, then counts the background stage and
        // dispatches it.
        handler.sendEmptyMessage(MSG_CONFIG_INIT);
        pendingTasks.incrementAndGet();
        MyTask.dispatch(new Runnable() {
            public void run() {
                // Raises the worker slightly above the default priority of 0 while the service
                // initializer runs. When it completes, it releases its pending stage.
                Process.setThreadPriority(-1);
                ServiceInitializer.init();
                enterMainOrIntro();
            }
        }, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through only as this return value; super is not called for back, whatever
            // backBlocked is.
            return !backBlocked;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Pair<String, String> getPageUTParams() {
        // Page name and spm used for page statistics on the splash.
        return new Pair<>("page_splash",
                PageUtConstants.SPLASH_SPM);
    }

    private static class ExceptionLogReporter implements CrashReporter.CrashReportCallback {
        @Override
        public void onCrashLog(final String logContent) {
            // Each crash log is sent to the server as an an_exception_log request on a worker
            // thread. The response is only logged, and a null result is logged as such.
            TaskManager task = new TaskManager("req_an_excption").addTask(
                    new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskContext onExecute(TaskContext taskcontext) {
                            Result result = new ExceptionLogRequest(logContent,
                                    "an_exception_log").request();

                            Logger.d(TAG, "result is null=" + (result == null));
                            if (result != null) {
                                Logger.d(TAG, "code=" + result.getCode() + ",msg="
                                        + result.getMsg() + ",result="
                                        + (String) result.getResult());

                            }
                            return taskcontext;

                        }

                    });
            task.execute();
        }
    }
}
