/*
 * Application entry point that sets up process-wide services, with the order split by process and
 * gated on protocol agreement. onCreate does the base setup for every process and then adds wiring
 * only for the UI process: the signature check, broadcast receivers, image loader, skin and
 * reader. Every process then calls initWithProtocalAgreed, which returns early until the protocol
 * is accepted and afterward runs once per process. TaskScheduler milestones defer further work.
 * 10001 is flushed at startup, and this object, posted to it after 10 s, flushes 100010, whose
 * steps start keep-alive, the browser and downloads once the protocol is agreed.
 */
package com.norveza.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.bravadex.android.core.imageloader.api.ImageLoaderConfig;
import com.bravadex.android.downloads.api.DownloadManager2;
import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.ad.business.sdk.AdSdkInitializer;
import com.norveza.android.utils.PermissionRequester;
import com.norveza.analytics.AppLiveReporter;
import com.norveza.analytics.TrackerManager;
import com.norveza.app.crash2.CrashManager;
import com.norveza.app.utils.PerfTracker;
import com.norveza.app.utils.PerformanceUtils;
import com.norveza.base.FeatureSwitch;
import com.norveza.bookshelf.protocol.ProtocolDisplayManager;
import com.norveza.browser.WindVaneHelper;
import com.norveza.common.CommonParams;
import com.norveza.common.ConfigVersionInitializer;
import com.norveza.common.NetworkGatewaySigner;
import com.norveza.common.UmidUtils;
import com.norveza.controller.account.user.AccountService;
import com.norveza.developer.DeveloperConfig;
import com.norveza.operation.OperationInit;
import com.norveza.permission.PermissionActivity;
import com.norveza.pullalive.PullAliveHelper;
import com.norveza.pullalive.ShadowGuardianService;
import com.norveza.service.ConnectionChangeReceiver;
import com.norveza.service.ScreenBroadcastReceiver;
import com.norveza.service.UninstallHelper;
import com.norveza.service.push.KeepAliveAgent;
import com.norveza.service.push.PushAgent;
import com.norveza.skin.intent.SkinChangeUtil;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppUtils;
import com.norveza.support.global.app.BaseApplication;
import com.norveza.support.global.app.ProcessUtils;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.storage.StoragePaths;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.y4.d.download.DownloadUtils;
import com.norveza.y4.view.reader.ReaderViewInitializer;
import com.taobao.monitor.adapter.SimpleApmInitiator;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

import java.util.ArrayList;
import java.util.HashMap;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopSetting;

public class NorvezaApplication extends BaseApplication implements TaskScheduler.StepHandler {

    private static final String TAG = "NorvezaApplication";

    /**
     * Wall-clock time taken at the start of onCreate and passed to PerfTracker as the start mark
     * in the main process.
     */
    public static long sAppCreateTime;

    /**
     * Set only after the whole initWithProtocalAgreed sequence completes, so the sequence runs at
     * most once per process when it succeeds.
     */
    private static boolean sInit;
    private AppLiveReporter mAppLiveReport;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // ProcessUtils is set up in attachBaseContext, which runs before onCreate, because
        // onCreate calls isMainProcess.
        ProcessUtils.init();
    }

    @Override
    public void onCreate() {
        // 禁止暗黑模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        sAppCreateTime = System.currentTimeMillis();
        if (ProcessUtils.isMainProcess()) {
            PerfTracker.markAppStart(sAppCreateTime);
        }
        // 基础初始化
        StoragePaths.init(this);
        SpAnrFixer.hookActivityThread();

        AppInitializer.install(getApplication());
        super.onCreate();
        // Milestone ids are registered here, before the later calls (checkSigAsync,
        // initMainProcessTaskHandlers, initAsync) post tasks to them.
        initAllMilestones();
        // initApp runs in every process, so the DEBUG flag and the permission request handler are
        // set everywhere.
        initApp();
        AppLog.setLogLevel(7);
        // UI进程
        if (ProcessUtils.isMainProcess()) {
            initMainProcessTaskHandlers();
            checkSigAsync(getApplication());
            getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
            CommonParams.setInitializer(new ConfigVersionInitializer());
            ImageLoaderConfig.setAppContext(getApplication());
            ImageLoaderConfig.setDebug(com.norveza.support.global.app.AppConfig.DEBUG);
            ImageLoaderConfig.setDiskCacheEnabled(false);
            ImageLoaderConfig.setMemoryCachePercent(0.1f);
            SkinChangeUtil.restoreSavedSkin();
            registerBroadcastReceiver();
            registerAppLiveReport();
            ReaderViewInitializer.init(getApplication());
            // 标记一次进程启动时间
            ShadowGuardianService.markProcessLaunch();
            new PullAliveHelper().pullAliveApps();
        
            // In the UI process the protocol-gated setup is attempted last, after receivers, skin
            // and reader are ready.
            initWithProtocalAgreed();
        } else if (isPushChannel()) {
            // 消息通道进程
            initWithProtocalAgreed();
            // The push process installs the notification hook whether or not the protocol is
            // agreed, while the UI process installs it only inside initWithProtocalAgreed.
            PerformanceUtils.installNotificationHook();
        } else {
            // 其他进程
            initWithProtocalAgreed();
        }

        // 基线记录
        PerfTracker.recordBaseTime();
    }

    public static void initWithProtocalAgreed() {
        Log.i(TAG, "initWithProtocalAgreed: ");
        // Until the protocol is agreed, this returns without setting sInit, so a later call after
        // agreement performs the full setup.
        if (ProtocolDisplayManager.needShowProtocol()) {
            return;
        }
        if (sInit) {
            return;
        }

        AppConfig.setForceAll(true);
        // Adds the channel config as a source that is always enabled, with values looked up by key
        // in com.norveza.android.channel.AppConfig.
        AppConfig.addSource(new AppConfig.ConfigSource() {
            @Override
            public boolean containsKey(String key) {
                return com.norveza.android.channel.AppConfig.getInstance().containsKey(key);
            }

            @Override
            public String getValue(String key) {
                return com.norveza.android.channel.AppConfig.getInstance().getString(key);
            }

            @Override public boolean isEnabled() {
                return true;
            }
        }, true);

        // 初始化网络底层
        boolean useHttps = DeveloperConfig.getBoolean("id_use_https", true);
        NetworkGatewaySigner.init(getApplication(), useHttps, com.norveza.support.global.app.AppConfig.DEBUG, StoragePaths.getFilesPath(""));
        CommonParams.initParams();
        initUT();
        CrashManager.getInstance().init();
        MtopSetting.setAppKeyIndex(0, 2);
        MtopSetting.setAppVersion(AppUtils.getAppVersionName());
        // The gateway is always switched to the online environment, in debug builds too.
        Mtop.instance(AppContextHolder.getApplication()).switchEnvMode(EnvModeEnum.ONLINE);
        initAsync();
        UmengInitializer.initShare();
        UmengInitializer.initUmeng(getApplication());
        // WindVane setup is deferred until CrashManager reports it has initialized.
        CrashManager.getInstance().runWhenInitialized(new Runnable() {
            @Override
            public void run() {
                WindVaneHelper.initWindVane();
            }
        });
        initAPM();
        // The ad SDK and the notification hook are set up only in the UI process. Other processes
        // skip both here.
        if (ProcessUtils.isMainProcess()) {
            AdSdkInitializer.init(AppContextHolder.getApplication());
        }
        if (ProcessUtils.isMainProcess()) {
            PerformanceUtils.installNotificationHook();
        }
        OperationInit.INSTANCE.init();
        // Set last, so an exception anywhere above leaves it false and a later call reruns the
        // sequence from the top.
        sInit = true;
    }

    private static void initAsync() {
        // A single-step task (max step 0) on milestone 10001 that keeps UMID and push registration
        // off the startup path. The push user is rebound only in the UI process.
        TaskScheduler.getInstance().postTask(10001, 1, new TaskScheduler.StepHandler() {
            @Override
            public boolean handleToken(int milestone, int step) {
                UmidUtils.initUMID();
                PushAgent.register(AppContextHolder.getApplication());
                if (ProcessUtils.isMainProcess()) {
                    PushAgent.rebindUserIfExpired(AppContextHolder.getApplication());
                }
                return true;
            }

            @Override
            public int getMaxStep() {
                return 0;
            }
        });
    }

    private static void initAPM() {
        String userId = ServiceManager.getService(AccountService.class).getUserID();
        com.alibaba.motu.tbrest.b_2.uE().b(AppContextHolder.getApplication(), "YOUR_APP_KEY@android", "YOUR_APP_KEY", AppUtils.getAppVersionName(), CommonParams.getChannel(), userId);
        com.alibaba.motu.tbrest.b_2.uE().b(AppContextHolder.getApplication());
        com.taobao.monitor.b.c.c.setDebug(false);
        // Both deviceId and ttid carry the device id. channel uses the channel id, not the channel
        // name passed to the calls above.
        HashMap<String, Object> properties = new HashMap<>(16);
        properties.put("deviceId", CommonParams.getDeviceId());
        properties.put("appVersion", AppUtils.getAppVersionName());
        properties.put("process", AppUtils.getPackageName());
        properties.put("ttid", CommonParams.getDeviceId());
        properties.put("channel", CommonParams.getChannelId());
        SimpleApmInitiator apmInitiator = new SimpleApmInitiator();
        apmInitiator.init(AppContextHolder.getApplication(), properties);
    }


    private static void initUT() {
        // Any failure during channel, UT or tracker setup is logged and swallowed, so startup
        // continues. Auto page tracking is switched off after the try block, so that happens even
        // when setup failed.
        try {
            CommonParams.initChannel();
            AppLog.error(TAG, "here: init channel, call init ut" + CommonParams.getChannel());
            UTAnalytics.getInstance().setAppApplicationInstance(AppContextHolder.getApplication(), new IUTApplication() {

                @Override
                public String getUTAppVersion() {
                    return AppUtils.getAppVersionName();
                }

                @Override
                public String getUTChannel() {
                    AppLog.error("UTRecordApi", "ut callback need channel:" + CommonParams.getChannel());
                    return CommonParams.getChannel();
                }

                @Override
                public boolean isUTLogEnable() {
                    return false;
                }

                @Override
                public boolean isUTCrashHandlerDisable() {
                    // UT's own crash handler is disabled, and no crash listener is supplied.
                    return true;
                }

                @Override
                public IUTCrashCaughtListner getUTCrashCraughtListener() {
                    return null;
                }

                @Override
                public boolean isAliyunOsSystem() {
                    return false;
                }

                @Override
                public IUTRequestAuthentication getUTRequestAuthInstance() {
                    return new UTSecuritySDKRequestAuthentication("YOUR_APP_KEY");
                }

            });

            // The event filter is installed before the tracker's init.
            TrackerManager.getInstance().setFilter(new EventBlacklistFilter());
            TrackerManager.getInstance().init();
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
        UTAnalytics.getInstance().turnOffAutoPageTrack();
    }


    private void registerAppLiveReport() {
        // The reporter is created once and reused, and register is called on each invocation.
        if (null == mAppLiveReport) {
            mAppLiveReport = new AppLiveReporter(getApplication());
        }
        mAppLiveReport.register();
    }

    private void unRegisterAppLiveReport() {
        if (null != mAppLiveReport) {
            mAppLiveReport.unRegister();
        }
    }

    private void initApp() {
        // DEBUG is turned on if it is already true, if offline mode is not supported, or if
        // developer config says debug. Nothing here turns it back off. Developer settings load
        // only when it ends up true.
        com.norveza.support.global.app.AppConfig.DEBUG = com.norveza.support.global.app.AppConfig.DEBUG || !FeatureSwitch.isOfflineSupported() || DeveloperConfig.isDebug();
        if (com.norveza.support.global.app.AppConfig.DEBUG) {
            DeveloperConfig.initDevelopConfig();
        }
        SlideBackHelper.setupSlideBack();

        // Connects PermissionRequester to the UI, so any needed request opens PermissionActivity
        // with the permission groups and the needGuide flag.
        PermissionRequester.setRequestHandler(new PermissionRequester.PermissionRequestHandler() {
            @Override public void request(Context context, ArrayList<String[]> permissions, boolean needGuide) {
                PermissionActivity.startPermissionDialogActivity(context, permissions, needGuide);
            }
        });
    }

    public static void checkSigAsync(final Context context) {
        // Runs on milestone 10001. The hash of the first signing certificate is compared against a
        // fixed expected value, and on a mismatch the process kills itself. Any exception, such as
        // missing package info or an empty signatures array, ends the process with exit code -1
        // instead.
        TaskScheduler.getInstance().postTask(10001, 1, new TaskScheduler.StepHandler() {
            @Override
            public boolean handleToken(int milestone, int step) {
                int sig;
                PackageManager packageManager = context.getPackageManager();
                try {
                    PackageInfo pkgInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                    // 签名校验不通过则结束进程
                    sig = pkgInfo.signatures[0].hashCode();
                    if (sig != -1936262660) {
                        Process.killProcess(Process.myPid());
                    }
                } catch (Exception e) {
                    System.exit(-1);
                }
                return true;
            }

            @Override
            public int getMaxStep() {
                return 0;
            }
        });

    }

    /**
     * @deprecated Use {@link TaskScheduler#getAsyncHandler()} instead.
     */
    @Deprecated
    public static Handler getAsyncHandler() {
        return TaskScheduler.getInstance().getAsyncHandler();
    }

    /**
     * @deprecated Use {@link AppContextHolder#getApplication()} instead.
     */
    @Deprecated
    public static Context getContext() {
        return AppContextHolder.getApplication();
    }

    /**
     * @deprecated Use {@link AppContextHolder#getApplication()} instead.
     */
    @Deprecated
    public static Context getInstance() {
        return AppContextHolder.getApplication();
    }


    private void initAllMilestones() {
        TaskScheduler scheduler = TaskScheduler.getInstance();
        // Registers every milestone id this class posts to: 10001 and 100002 through 100013.
        scheduler.resetAndRegister(new int[] {
                10001,
                100002,
                100003,
                100004,
                100005,
                100006,
                100007,
                100008,
                100009,
                100010,
                100011,
                100012,
                100013,
        });
        // 10001 is flushed at once, and this object is posted to it 10 s later. When handleToken
        // then sees 10001, it flushes 100010.
        scheduler.flush(10001);
        scheduler.postTaskDelayed(10001, 0, 10 * 1000L, this);

    }

    private void initMainProcessTaskHandlers() {
        // The UI-process steps begin at step 0 on milestone 100010.
        TaskScheduler.getInstance().postTask(100010, 0, this);
    }

    @Override
    public int getMaxStep() {
        return 100;
    }

    @Override
    public boolean handleToken(int milestone, int step) {
        // Trace: about 10 s after start, handleToken(10001, 0) flushes 100010 and returns true.
        // Later, on 100010, if the protocol is still pending, the same step is reposted 10 s
        // later, which retries every 10 s until the user agrees. Other milestones return true
        // without doing any work.
        if (milestone == 10001) {
            TaskScheduler.getInstance().flush(100010);
            return true;
        } else if (milestone != 100010) {
            return true;
        } else if (ProtocolDisplayManager.needShowProtocol()) {
            // 未同意协议时，不继续往下走
            TaskScheduler.getInstance().postTaskDelayed(100010, step, 10 * 1000L, this);
            return true;
        }

        // Steps 0 to 2 do work and return false, step 3 does nothing and returns false, and any
        // higher step returns true.
        switch (step) {
            case 0: {
                KeepAliveAgent.setAppKeys(UninstallHelper.getUninstallUrl(), UninstallHelper.UNINSTALL_DIR_PATH);
                KeepAliveAgent.startKeepAlive(getApplication());
                return false;
            }
            case 1:
                BrowserLauncher.openBrowser();
                return false;
            case 2:
                // 初始化下载
                try {
                    DownloadManager2.getInstance(AppContextHolder.getApplication()).init(AppContextHolder.getApplication());
                    DownloadUtils.registerDownloaders();
                } catch (Exception ex) {
                    AppLog.errorTrace(TAG, ex);
                }
                return false;
            case 3:
                return false;
            default:
                return true;
        }
    }

    /**
     * 判断是否是消息通道
     */
    private boolean isPushChannel() {
        // Any process whose name contains "channel" counts as the push process.
        return ProcessUtils.containsProcessName("channel");
    }

    private void registerBroadcastReceiver() {
        // From Android N on, CONNECTIVITY_ACTION reaches only receivers registered at runtime,
        // such as this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            AppContextHolder.getApplication().registerReceiver(connectionReceiver, filter);
        }
        // 注册熄屏和亮屏的广播
        registerScreenListener();
    }

    /**
     * 注册亮屏、熄屏与解锁广播
     */
    private void registerScreenListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // If registration throws, the error is dropped and screen on, off and unlock events are
        // simply not received.
        try {
            ScreenBroadcastReceiver screenBroadcastReceiver = new ScreenBroadcastReceiver();
            AppContextHolder.getApplication().registerReceiver(screenBroadcastReceiver, intentFilter);
        } catch (Throwable t) {
            // ignore
        }
    }
    public static void onExit() {
        // Clears the activity stack and logs the exit.
        ActivityStack.clearTask();
        Log.e(TAG, "Exit...");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on real devices this cleanup
        // does not run through this path.
        unRegisterAppLiveReport();
        NetworkGatewaySigner.release();
    }

}
