/*
 * Keeps a static table from page name to RouteTarget and routes a parsed scheme request through
 * it. dispatchRequest refuses pages whose minimum version is above the app version, then looks up
 * the target. It runs the target's middlewares one after another through continuations, and only
 * then starts the target. The target is an activity class, a RouteInterceptor or a URL, tried in
 * that order. Each path reports to the router's RouteCallback when one is set, and unhandled
 * requests go to RouterConfig's fallback handler.
 */
package com.norveza.router;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.nav.Nav;
import com.norveza.controller.account.AppEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RouteDispatcher {

    /**
     * A later registration of the same page replaces the earlier target.
     */
    private static final Map<String, RouteTarget> routeTable = new HashMap<>();

    static void registerRoute(String page, RouteTarget routeTarget) {
        // Empty names and null targets are silently ignored.
        if (TextUtils.isEmpty(page) || routeTarget == null) return;
        routeTable.put(page, routeTarget);
    }

    /**
     * Returns true once a valid target is found and handling has begun, even if a middleware never
     * continues. Returns false for a null activity or param, an empty page name, a version refusal
     * or an unknown page.
     */
    static boolean dispatchRequest(Activity activity, SqRouter.RouteParam param) {
        if (activity != null && param != null) {
            String page = param.getPageName();
            if (TextUtils.isEmpty(page)) {
                return false;
            }

            // 版本控制：当前版本不支持该page
            String minSupportVersion = param.getMinVersion();
            // Versions are compared dot-separated component by component, numerically. A minimum of
            // "11.2.0" against app "11.1.9" compares greater, so the page is refused.
            boolean invalid = !TextUtils.isEmpty(minSupportVersion)
                    && compareVersions(minSupportVersion,
                    ServiceManager.getService(AppEnvironment.class).getVersionName()) > 0;
            if (invalid) {
                if (RouterConfig.isDebug()) {
                    RouterConfig.getLogger().d("RouterDispatcher", "current version not supported, minSupportVersion=" + minSupportVersion);
                }
                // 返回给调用方，未处理
                SqRouter router = param.getRouter();
                if (router != null) {
                    SqRouter.RouteCallback callback = router.getListener();
                    if (callback != null) {
                        callback.onRouteFail(param);
                    }
                }
                RouterConfig.FallbackHandler fallbackHandler = RouterConfig.getFallbackHandler();
                if (fallbackHandler != null) {
                    // Both unhandled paths pass an empty fallback string, so only the context and
                    // URI carry information.
                    fallbackHandler.onUnsupported(activity, param.getUri(), "");
                }
                return false;
            }

            // A page that is registered but whose target is not valid falls through to the
            // not-found path below.
            if (routeTable.containsKey(page)) {
                RouteTarget routeTarget = routeTable.get(page);
                if (routeTarget != null && routeTarget.isValid()) {
                    // 检查是否配置了中间件
                    List<RouteMiddleware> middlewares = routeTarget.getInterceptors();
                    if (middlewares != null && !middlewares.isEmpty()) {
                        runMiddlewares(middlewares, 0, activity, routeTarget, param);
                    } else {
                        dispatchRoute(activity, routeTarget, param);
                    }
                    return true;
                }
            }

            // 返回给调用方，未处理
            SqRouter router = param.getRouter();
            if (router != null) {
                SqRouter.RouteCallback callback = router.getListener();
                if (callback != null) {
                    callback.onRouteNotFound(param);
                }
            }

            // 降级处理
            RouterConfig.FallbackHandler fallbackHandler = RouterConfig.getFallbackHandler();
            if (fallbackHandler != null) {
                fallbackHandler.onUnsupported(activity, param.getUri(), "");
            }
        }
        return false;
    }

    /**
     * Compares dot-separated parts numerically and pads the shorter version with zeros, so 1.2
     * equals 1.2.0 and 1.10 is above 1.9. A part that is not a whole number falls back to string
     * order for that position. For example, 2a against 10 gives a positive result because '2'
     * sorts after '1'.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * 递归执行中间件
     * 每个中间件完成后通过 Continuation 回调继续下一个，全部完成后执行跳转
     */
    private static void runMiddlewares(List<RouteMiddleware> middlewares,
                                       int index,
                                       Activity activity,
                                       RouteTarget routeTarget,
                                       SqRouter.RouteParam param) {
        if (index >= middlewares.size()) {
            return;
        }
        RouteMiddleware middleware = middlewares.get(index);
        // A null entry stops the chain, so the route is never dispatched.
        if (middleware == null) {
            return;
        }
        // The next step happens only when this middleware calls onContinue. A middleware that
        // never calls it blocks the route, and one that calls it twice runs the rest of the chain
        // twice.
        middleware.handle(activity, routeTarget, param, new RouteMiddleware.Continuation() {
            @Override
            public void onContinue() {
                int next = index + 1;
                // With two middlewares, index 0 continues into index 1. When index 1 continues,
                // next is 2, equal to the size, which dispatches.
                if (next == middlewares.size()) {
                    dispatchRoute(activity, routeTarget, param);
                } else {
                    runMiddlewares(middlewares, next, activity, routeTarget, param);
                }
            }
        });
    }

    /**
     * 中间件放行后，根据 RouteTarget 实际配置路由
     */
    private static void dispatchRoute(Activity activity, RouteTarget routeTarget, SqRouter.RouteParam param) {
        // Only one form is used: a target class wins over an interceptor, which wins over a URL. A
        // target with none of them does nothing.
        Class<?> activityClass = routeTarget.getTargetClass();
        if (activityClass != null) {
            launchActivity(activity, activityClass, param);
            return;
        }

        RouteInterceptor interceptor = routeTarget.getRoute();
        if (interceptor != null) {
            invokeInterceptor(activity, interceptor, param);
            return;
        }

        String targetPage = routeTarget.getTargetUrl();
        if (!TextUtils.isEmpty(targetPage)) {
            navigateToPath(activity, targetPage, param);
        }
    }

    private static void invokeInterceptor(Activity activity, RouteInterceptor interceptor, SqRouter.RouteParam param) {
        SqRouter router = param.getRouter();
        if (router != null) {
            SqRouter.RouteCallback callback = router.getListener();
            if (callback != null) {
                callback.onRouteStart(param);
            }
        }

        // The listener is fetched again after the handler runs, so a listener replaced during the
        // call is the one that receives onRouteFinish.
        interceptor.intercept(activity, param);
        if (router != null) {
            SqRouter.RouteCallback callback = router.getListener();
            if (callback != null) {
                callback.onRouteFinish(param);
            }
        }
    }

    private static void navigateToPath(Activity activity, String page, SqRouter.RouteParam param) {
        SqRouter router = param.getRouter();
        if (router != null) {
            SqRouter.RouteCallback callback = router.getListener();
            if (callback != null) {
                callback.onRouteStart(param);
            }
        }

        Nav nav = Nav.from(activity);
        // Adds the same two source extras as launchActivity, followed by JSON extras taken from
        // the biz value.
        nav.putExtra("scheme_page_from", param.getBizFrom());
        nav.putExtra("scheme_original_biz", param.getBiz());
        RouterUtils.putNavJsonExtras(nav, param.getBiz());
        nav.toUri(page);

        if (router != null) {
            SqRouter.RouteCallback callback = router.getListener();
            if (callback != null) {
                callback.onRouteFinish(param);
            }
        }
    }

    private static void launchActivity(Activity activity, Class<?> activityClass, SqRouter.RouteParam param) {

        SqRouter router = param.getRouter();
        if (router != null) {
            SqRouter.RouteCallback callback = router.getListener();
            if (callback != null) {
                callback.onRouteStart(param);
            }
        }

        // The page name goes into the intent only on this path, along with the origin, the biz
        // source and the JSON extras.
        Intent intent = new Intent(activity, activityClass);
        RouterUtils.putFromExtra(intent, param.getFrom());
        intent.putExtra("scheme_page_from", param.getBizFrom());
        intent.putExtra("scheme_original_biz", param.getBiz());
        intent.putExtra("scheme_page", param.getPageName());
        RouterUtils.putJsonExtras(intent, param.getBiz());
        startIntent(activity, intent, param.getRouter());

        if (router != null) {
            SqRouter.RouteCallback callback = router.getListener();
            if (callback != null) {
                callback.onRouteFinish(param);
            }
        }
    }

    private static void startIntent(Activity activity, Intent intent, SqRouter sqRouter) {

        try {
            // Without a router the activity starts plainly: no request code, default animation and
            // no extra flags.
            int requestCode = (sqRouter != null) ? sqRouter.getRequestCode() : -1;
            boolean isAnimDisabled = (sqRouter != null) && !sqRouter.isAnimEnabled();
            int[] animId = (sqRouter != null) ? sqRouter.getAnimIds() : null;

            int flags = (sqRouter != null) ? sqRouter.getFlags() : 0;
            intent.addFlags(flags);

            // A request code of zero or more starts the activity for a result; the default -1 uses
            // a plain start.
            if (requestCode >= 0) {
                RouterUtils.startActivityForResult(activity, intent, requestCode);
            } else {
                RouterUtils.startActivity(activity, intent);
            }

            if (isAnimDisabled) {
                activity.overridePendingTransition(0, 0);
            } else if (animId != null) {
                activity.overridePendingTransition(animId[0], animId[1]);
            }

        } catch (Exception e) {
            // Launch failures are swallowed and logged only in debug mode. No route callback
            // reports them, and onRouteFinish still runs afterwards.
            if (RouterConfig.isDebug()) {
                RouterConfig.getLogger().e("RouterDispatcher", "RouterDispatcher.invoke() error: " + e);
            }
        }
    }
}
