/*
 * Static helpers for app start: loading the startup config, sending a route through the splash
 * screen, and checking the activity stack to see whether the app was entered only through a push
 * or scheme activity.
 */
package com.norveza.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.ad.business.sdk.AdSdkInitializer;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.base.log.ReadTimeManager;
import com.norveza.cache.CacheHelper;
import com.norveza.router.RouterUtils;
import com.norveza.router.SchemeActivity;
import com.norveza.router.SqRouter;
import com.norveza.service.push.PushClickActivity;
import com.norveza.splash.SplashActivity;
import com.norveza.support.appconfig.AppConfigLoader;
import com.norveza.support.appconfig.ConfigResponse;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.httpdns.HttpDnsHelper;

/**
 * 启动Helper
 */
public class LaunchHelper {

    public static void loadStartupConfig() {
        // The reset runs before the request is sent, so the old offset is cleared even if no
        // config ever arrives.
        ReadTimeManager.getInstance().reset();
        AppConfigLoader.loadConfig("/jsan/render/load/config/app", new AppConfigLoader.ConfigLoadListener() {
            @Override
            public void onConfigLoaded(ConfigResponse result) {
                // The offset is server time minus local time in seconds; for example, server 1000
                // and local 990 give +10.
                long diff = result.serverTime - CommonUtils.currentTimeSeconds();
                ReadTimeManager.getInstance().setTimeOffset(diff);
                // HTTP DNS setup and the ad switch refresh run only inside this success callback.
                HttpDnsHelper.init();
                AdSdkInitializer.refreshSwitches();
            }
        });
    }

    /**
     * 启动splash
     */
    public static void launchFromRouter(Context context, SqRouter.RouteParam routeParam) {

        if (routeParam == null) {
            return;
        }

        // The source and URI are recorded only for routes that name a page; the splash screen
        // starts either way.
        if (!TextUtils.isEmpty(routeParam.getPageName())) {
            // 记录路由来源和uri
            CacheHelper.putObject("router_from", routeParam.getFrom());
            CacheHelper.putObject("router_uri", routeParam.getUri());
        }

        startSplash(context, routeParam.getFrom());
    }

    /**
     * 启动启动页
     */
    public static void startSplash(Context context, String from) {
        Intent mIt = new Intent(context, SplashActivity.class);
        RouterUtils.putFromExtra(mIt, from);
        mIt.setAction(Intent.ACTION_MAIN);
        mIt.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required because the context may not be an Activity, and it lets the splash
        // start as a launcher-style entry.
        mIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivityFromContext(context, mIt);
        ActivityLauncher.clearTransition();
    }

    /**
     * 判断栈中是否存在Push或Scheme入口之外的页面
     */
    public static boolean hasBackStack() {
        Activity[] actArray = ActivityStack.getActivityStack();
        int size = actArray.length;
        Activity top = null;

        if (size > 0) {
            top = actArray[size - 1];
        }

        AppLog.info("LaunchHelper",
                "   stackSize " + size + ", topActivity= " + top);
        // A null top is neither type, so an empty stack counts as not started by push or scheme.
        boolean startByPushOrScheme = top instanceof SchemeActivity || top instanceof PushClickActivity;

        // An empty stack gives false, and a single SchemeActivity or PushClickActivity gives
        // false. A single other activity, or any stack of two or more, gives true.
        return size > 1 || (size == 1 && !startByPushOrScheme);
    }

    public static Activity resolveLaunchActivity(Activity top) {
        // When the top is a scheme or push entry, this returns the activity below it as given by
        // ActivityStack.getPreviousActivity; otherwise it returns top unchanged, including null.
        if (top instanceof SchemeActivity || top instanceof PushClickActivity) {
            return ActivityStack.getPreviousActivity(top);
        } else {
            return top;
        }
    }
}
