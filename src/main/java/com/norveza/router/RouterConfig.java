/*
 * Static router settings, read by RouteDispatcher and SchemeConfig: the debug flag, the app
 * scheme, the logger and the fallback handler.
 */
package com.norveza.router;

import android.content.Context;
import android.net.Uri;

public class RouterConfig {

    private static String scheme = "";
    private static boolean sDebug = false;
    private static RouteLogger logger = new DefaultRouteLogger();
    private static FallbackHandler fallbackHandler = null;

    /**
     * SchemeConfig copies the scheme into a static final field when that class is first loaded.
     * init therefore has to run before that happens, or the scheme stays empty for the rest of the
     * process.
     */
    public static void init(boolean debug, String scheme) {
        sDebug = debug;
        RouterConfig.scheme = scheme;
    }

    public static void setLogger(RouteLogger routeLogger) {
        // Null is ignored, so this setter can never make getLogger return null. The fallback
        // handler, by contrast, may be cleared to null.
        if (routeLogger == null) {
            return;
        }
        logger = routeLogger;
    }

    public static void setFallbackHandler(FallbackHandler handler) {
        fallbackHandler = handler;
    }

    public static FallbackHandler getFallbackHandler() {
        return fallbackHandler;
    }

    public static RouteLogger getLogger() {
        return logger;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static String getScheme() {
        return scheme;
    }

    /**
     * 路由无法处理时的降级处理接口
     */
    public interface FallbackHandler {

        /**
         * 当前版本不支持或未注册的页面跳转时回调
         *
         * @param context  Context
         * @param uri      scheme URI
         * @param fallback 降级方案
         */
        void onUnsupported(Context context, Uri uri, String fallback);
    }
}
