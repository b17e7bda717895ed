/*
 * Wires app-wide SDKs and module hooks at startup through the single entry point install. It first
 * sets the shared context, MMKV storage, the network common-params provider and the router. It
 * then installs the feature modules. Last, it plugs callbacks into push, native-library loading,
 * navigation transitions, downloads, the reader and reader-SDK logging. Most helpers route library
 * callbacks into app utilities: AppLog for logs, SoLibraryLoader for native libraries,
 * ActivityLauncher for transitions.
 */
package com.norveza.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.downloads.api.DownloadConfig;
import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.gif.LibraryLoaderConfig;
import com.bravadex.android.nav.Nav;
import com.bravadex.android.nav.NavConfig;
import com.bravadex.android.nav.TransitionHandler;
import com.bravadex.android.pm.ProtectModeConfig;
import com.bravadex.android.pm.ProtectModeEngine;
import com.bravadex.android.readsdk.util.Logger;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.share.ShareContext;
import com.bravadex.android.skin.SkinInstaller;
import com.bravadex.android.utils.DebugFlag;
import com.bravadex.android.utils.AppContextHolder;
import com.bravadex.android.utils.so.SoLibraryLoader;
import com.bravadex.android.webp.WebpLoaderConfig;
import com.bravadex.athena.AthenaConfig;
import com.norveza.ad.business.sdk.AdSdkInitializer;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.base.toast.ToastHelper;
import com.norveza.base.log.AppInfo;
import com.norveza.common.CommonParams;
import com.norveza.controller.api.ui.ShareUiHandler;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.CommonParamsProvider;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.developer.DeveloperConfig;
import com.norveza.launch.LaunchHelper;
import com.norveza.model.download.ChapterContentStore;
import com.norveza.router.RouteLogger;
import com.norveza.router.RouteRegistry;
import com.norveza.router.RouterConfig;
import com.norveza.security.SecurityInitializer;
import com.norveza.service.push.DefaultPushCallback;
import com.norveza.service.push.PushModuleContext;
import com.norveza.support.appconfig.AppConfigContext;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.support.global.storage.StoragePaths;
import com.tencent.mmkv.MMKV;

import java.util.Map;

/**
 * 应用组件初始化，负责 SDK 注册和组件配置。
 */
class AppInitializer {

    /**
     * 安装应用所需组件。
     */
    public static void install(Context context) {
        // Runs first so the debug flag, app context and main handler are set before every later
        // step in install.
        initAppContext(context);
        initMmkv(context);
        initNetwork(context);
        initRouter();

        SecurityInitializer.install(context);
        AppInfo.init(context, "YOUR_SPM_A_ID");
        ShareContext.install(context);
        PushModuleContext.install(context);
        SkinInstaller.install(context);
        // The application context is cast to Application, so install throws ClassCastException if
        // getApplicationContext() is not an Application.
        ProtectModeEngine.init((Application) context.getApplicationContext(),
                new ProtectModeConfig.ProtectModeConfigBuilder().build());
        AdSdkInitializer.install(context);
        AppConfigContext.setContext(context);

        initPush();
        initNativeLibs();
        initNavigation(context);
        initDownloads(context);
        initReader();
        initReadSdkLog();

        // Called last, after every module and hook above is in place.
        ServiceManager.getService(ShareUiHandler.class).onShareEnd();
    }

    private static void initMmkv(Context context) {
        // Any Throwable, Errors included, is only printed, so startup continues even if MMKV fails
        // to initialize.
        try {
            MMKV.initialize(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化路由模块。
     * <ul>
     *   <li>配置路由日志和降级处理</li>
     *   <li>注册所有路由</li>
     * </ul>
     */
    private static void initRouter() {
        // Router debug mode follows AppConfig.DEBUG, the same flag used by the navigation and
        // reader setup below.
        RouterConfig.init(AppConfig.DEBUG, "shuqilite");
        // Router debug logs go to AppLog.debug and error logs to AppLog.error.
        RouterConfig.setLogger(new RouteLogger() {
            @Override
            public void d(String tag, String message) {
                AppLog.debug(tag, message);
            }

            @Override
            public void e(String tag, String message) {
                AppLog.error(tag, message);
            }
        });
        RouterConfig.setFallbackHandler(new RouterConfig.FallbackHandler() {
            @Override
            public void onUnsupported(Context context, Uri uri, String message) {
                // In debug builds a non-empty router message is shown as is. Otherwise, and always
                // in release builds, the generic router_not_supported string is shown. Either way
                // the failure is reported, with an empty scheme when uri is null.
                if (AppConfig.DEBUG) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastHelper.showShortToast(message);
                    } else {
                        ToastHelper.showShortToast(com.norveza.support.global.app.AppContextHolder.getApplication().getResources().getString(R.string.router_not_supported));
                    }
                } else {
                    ToastHelper.showShortToast(com.norveza.support.global.app.AppContextHolder.getApplication().getResources().getString(R.string.router_not_supported));
                }
                reportRouteFailure(context, uri != null ? uri.toString() : "");
            }
        });
        RouteRegistry.registerRoutes();
    }

    /**
     * 上报路由失败事件，用于数据分析。
     */
    private static void reportRouteFailure(Context context, String scheme) {
        // Only an Activity context yields a page name; any other context reports an empty
        // cur_page.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        String pageName = "";
        if (activity != null) {
            // Prefers the activity resolved by LaunchHelper and falls back to the given activity's
            // own toString().
            Activity launchActivity = LaunchHelper.resolveLaunchActivity(activity);
            pageName = launchActivity != null ? launchActivity.toString() : activity.toString();
        }

        // Each route failure is tracked under page_main with action route_fail, carrying cur_page
        // and scheme params.
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_main")
                .setSpmCnt(TrackerIds.SPM_13045461)
                .setActionId("route_fail");
        event.putParam("cur_page", pageName);
        event.putParam("scheme", scheme);
        TrackerManager.getInstance().track(event);
    }

    // 阅读器相关
    private static void initReader() {
        // Chapter content lives under the app files path in ChapterContentStore.CHAPTER_DIR.
        // useCache is true only when the build is debug and the developer switch
        // id_debug_info_display is on, so release builds always pass false.
        ReaderConfig.init(new ReaderConfig.Builder()
                .setRootDir(StoragePaths.getFilesPath(""))
                .setCustomDir(ChapterContentStore.CHAPTER_DIR)
                .setDebug(AppConfig.DEBUG)
                .setUseCache(AppConfig.DEBUG && DeveloperConfig.getBoolean("id_debug_info_display", false)));
    }
    // 文件下载相关
    private static void initDownloads(Context context) {
        // Downloads are configured with the relative path /downloads and a fixed package-style
        // identifier string.
        DownloadConfig.init(new DownloadConfig.DownloadConfigBuilder()
                .setDownloadPath("/downloads"), context, "com.norveza.controller.lite");
    }

    private static void initNativeLibs() {
        // All three loaders delegate to SoLibraryLoader. The first two let failures propagate,
        // while the Athena loader catches any Throwable and reports false.
        WebpLoaderConfig.setLoader(new WebpLoaderConfig.LibraryLoader() {
            @Override
            public void loadLibrary(String libName) {
                SoLibraryLoader.loadLibrary(libName);
            }
        });

        LibraryLoaderConfig.setLoader(new LibraryLoaderConfig.LibraryLoaderHook() {
            @Override
            public void loadLibrary(String libName) {
                SoLibraryLoader.loadLibrary(libName);
            }
        });

        AthenaConfig.setLibraryLoader(new AthenaConfig.LibraryLoader() {
            @Override
            public boolean tryLoadLibrary(String libName) {
                // Returns true only if loadLibrary returned normally; any Throwable is printed and
                // turned into false.
                try {
                    SoLibraryLoader.loadLibrary(libName);
                    return true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    // 推送相关
    private static void initPush() {
        PushModuleContext.injectCallback(DefaultPushCallback.getInstance());
        // Registers the small notification icon and the push icon used by the push module.
        PushModuleContext.setNotificationIcon(com.norveza.y4.R.drawable.notification_small_icon, R.drawable.icon_push);
    }

    // 网络相关
    private static void initNetwork(final Context context) {
        // The provider calls CommonParams.getParams() on each request for common params instead of
        // capturing a map here.
        RequestParams.setCommonParamsProvider(new CommonParamsProvider() {
            @Override
            public Map<String, String> getCommonParams() {
                return CommonParams.getParams();
            }
        });
    }
    // 应用上下文
    private static void initAppContext(Context context) {
        DebugFlag.setDebug(AppConfig.DEBUG);
        AppContextHolder.setAppContext(context);
        AppContextHolder.setMainHandler(TaskScheduler.getInstance().getMainHandler());
    }
    // 页面跳转
    private static void initNavigation(Context context) {
        NavConfig.setDebug(AppConfig.DEBUG);
        NavConfig.setTransitionHandler(new TransitionHandler() {
            @Override
            public void onTransition(Context context, Nav.TransitionStyle style) {
                // TOP_BOTTOM uses the bottom push transition and NONE clears it. Any other style,
                // null included since == is used, falls through to the right push transition.
                if (Nav.TransitionStyle.TOP_BOTTOM == style) {
                    ActivityLauncher.setPushBottomTransition();

                } else if (Nav.TransitionStyle.NONE == style) {
                    ActivityLauncher.clearTransition();
                } else {
                    ActivityLauncher.setPushRightTransition();
                }
            }
        });
    }

    // 阅读器中日志处理
    private static void initReadSdkLog() {
        // Assigns the static SdkUtils.logger field, so reader-SDK debug logs reach AppLog.debug.
        SdkUtils.logger = new Logger() {
            @Override
            public void d(String tag, String msg) {
                AppLog.debug(tag, msg);
            }
        };
    }

}
