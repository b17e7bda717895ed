package com.norveza.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.controller.account.AppEnvironment;
import com.norveza.controller.account.PageNavigator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 路由器
 */
public class SqRouter {

    private RouteCallback listener;
    private boolean animEnabled;
    private int[] animIds;
    private int mFlags;
    /**
     * Defaults are no request code (-1) and a source of "inner" until setFrom replaces it.
     */
    private int mRequestCode = -1;
    private String mFrom = "inner";
    /**
     * Null unless set by a factory; openUri stores the context it resolves here, so a reused
     * router keeps that context for later calls.
     */
    private Context mContext;

    private SqRouter() {
    }

    public static SqRouter create() {
        return new SqRouter();
    }

    public static SqRouter createWithContext(Context context) {
        SqRouter router = new SqRouter();
        router.mContext = context;
        return router;
    }

    public static SqRouter createWithActivity(Activity activity) {
        SqRouter router = new SqRouter();
        router.mContext = activity;
        return router;
    }

    /**
     * 通过自定义路由打开指定的页面
     */
    public boolean openUrl(String url) {
        // Empty or null input returns false and is logged only in debug builds.
        if (TextUtils.isEmpty(url)) {
            if (RouterConfig.isDebug()) {
                RouterConfig.getLogger().e("SqRouter", "toUri: error=====activity=" + mContext + ",routeUrl=" + url);
            }
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            if (RouterConfig.isDebug()) {
                RouterConfig.getLogger().e("SqRouter", "toUri: error=====uri=null");
            }
            return false;
        }
        return openUri(uri);
    }

    public boolean openUri(Uri uri) {

        // The context falls back in order: the one given at creation, then the navigator's top
        // Activity, then the application context.
        if (uri == null) {
            return false;
        }

        if (mContext == null) {
            mContext = ServiceManager.getService(PageNavigator.class).getTopActivity();
        }

        if (mContext == null) {
            mContext = ServiceManager.getService(AppEnvironment.class).getAppContext();
        }

        // Passes this router along so the RouteParam can reach it through getRouter.
        return openPage(mContext, uri, mFrom, this);
    }

    public SqRouter setFrom(String from) {
        this.mFrom = from;
        return this;
    }

    public RouteCallback getListener() {
        return listener;
    }

    public int[] getAnimIds() {
        return animIds;
    }

    public boolean isAnimEnabled() {
        return animEnabled;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * 注册指定页面对应的路由目标
     */
    public static void dispatch(String page, RouteTarget target) {
        RouteDispatcher.registerRoute(page, target);
    }

    /**
     * 生成自有页面地址，用于 SqRouter 调用
     *
     * @param page 页面标识
     * @return 页面地址，page 为空时返回 null
     */
    public static String buildPageUrl(String page) {
        return buildUrl(page, null);
    }

    /**
     * 生成自有页面地址，用于 SqRouter 调用
     *
     * @param page 页面标识
     * @return 页面地址，page 为空时返回 null
     */
    public static String buildUrl(String page, String jsonString) {
        // Null for an empty page. The JSON is URL-encoded into biz: buildUrl("vip",
        // "{\"page\":\"a\"}") gives SchemeConfig.scheme +
        // "://page=vip?biz=%7B%22page%22%3A%22a%22%7D". Null or empty JSON leaves the query off.
        // The page name goes into the host part as is.
        if (TextUtils.isEmpty(page)) {
            return null;
        }

        String bizEncoded = jsonString;
        if (!TextUtils.isEmpty(bizEncoded)) {
            try {
                // If encoding fails, the raw JSON text is kept and still appended.
                bizEncoded = URLEncoder.encode(jsonString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(bizEncoded)) {
            return SchemeConfig.scheme + "://page=" + page + "?biz=" + bizEncoded;
        } else {
            return SchemeConfig.scheme + "://page=" + page;
        }
    }

    /**
     * Takes the router as an argument because it is static, and logs start and end only in debug
     * builds.
     */
    private static boolean openPage(Context context, Uri uri, String from, SqRouter router) {
        if (RouterConfig.isDebug()) {
            RouterConfig.getLogger().d("SqRouter", "openPage: start=====uri=" + uri + ",from=" + from);
        }

        // A missing context or URI is reported to the fallback handler, if one is set, and returns
        // false. When both are missing, only the missing context is reported.
        if (context == null || uri == null) {
            RouterConfig.FallbackHandler fallbackHandler = RouterConfig.getFallbackHandler();
            if (fallbackHandler != null) {
                if (context == null) {
                    fallbackHandler.onUnsupported(null, uri, "SqRouter's from not found");
                } else {
                    fallbackHandler.onUnsupported(context, null, "SqRouter's uri is null");
                }
            }
            return false;
        }

        // Null means the URI's scheme, host or page name did not match the router format.
        RouteParam routeParam = parseRouteParam(uri);

        if (routeParam == null) {
            //解析格式不对，交给 FallbackHandler 处理
            RouterConfig.FallbackHandler fallbackHandler = RouterConfig.getFallbackHandler();
            if (fallbackHandler != null) {
                fallbackHandler.onUnsupported(context, uri, "SqRouter's format is illegal, support format is "
                        + SchemeConfig.scheme + "://page=?action= & biz= & min_version= & from=");
            }
            return false;
        }

        // The router and source are set here, after parsing, since the URI itself carries only
        // bizFrom.
        routeParam.setRouter(router);
        routeParam.setFrom(from);

        boolean dispatchSucceed = false;

        // When the navigator reports backgrounded, the request goes to RouteDispatcher with an
        // Activity, and a non-Activity context is replaced by the top Activity; the dispatcher's
        // result is returned. Otherwise PageNavigator.openPage receives the request, and this
        // method returns false even if that page opens.
        if (ServiceManager.getService(PageNavigator.class).isBackgrounded()) {
            if (!(context instanceof Activity)) {
                //传入的 context 不为 Activity 时，使用记录的栈顶 Activity
                context = ServiceManager.getService(PageNavigator.class).getTopActivity();
            }
            if (RouterConfig.isDebug()) {
                RouterConfig.getLogger().d("SqRouter", "openTargetPage: start=====routeParam=" + routeParam);
            }
            dispatchSucceed = RouteDispatcher.dispatchRequest((Activity) context, routeParam);
        } else {
            if (RouterConfig.isDebug()) {
                RouterConfig.getLogger().d("SqRouter", "openSplashPage: start=====routeParam=" + routeParam);
            }
            ServiceManager.getService(PageNavigator.class).openPage(context, routeParam);
        }

        if (RouterConfig.isDebug()) {
            RouterConfig.getLogger().d("SqRouter", "openPage: end======");
        }
        return dispatchSucceed;
    }

    private static RouteParam parseRouteParam(Uri uri) {
        if (uri == null) {
            return null;
        }

        // For SchemeConfig.scheme + "://page=vip?biz=%7B%7D", the scheme matches, the host is
        // "page=vip" and the page is "vip". A host of just "page=", or any other host shape,
        // returns null.
        String scheme = uri.getScheme();
        if (!TextUtils.equals(SchemeConfig.scheme, scheme)) {
            return null;
        }

        String host = uri.getHost();
        if (host == null || !host.startsWith("page=")) {
            return null;
        }

        String page = host.substring("page=".length());
        if (TextUtils.isEmpty(page)) {
            return null;
        }

        // getQueryParameter returns decoded values, so biz holds the plain JSON text that buildUrl
        // encoded; absent parameters are null.
        String bizEncoded = uri.getQueryParameter("biz");
        String bizFrom = uri.getQueryParameter("from");
        String minVersion = uri.getQueryParameter("min_version");

        RouteParam routeParam = new RouteParam();
        routeParam.setPageName(page);
        routeParam.setBizFrom(bizFrom);
        routeParam.setBiz(bizEncoded);
        routeParam.setMinVersion(minVersion);
        routeParam.setUri(uri);
        return routeParam;
    }

    /**
     * Carries one parsed request: the fields taken from the URI, plus the source and router set by
     * openPage. Setters return this for chaining.
     */
    public static class RouteParam {

        private String pageName;
        private String biz;
        private String bizFrom;
        private String minVersion;
        /**
         * Package-private, unlike the other fields, so classes in this package can read it
         * directly.
         */
        String from;
        private SqRouter router;
        private Uri uri;

        public RouteParam setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Uri getUri() {
            return uri;
        }

        public SqRouter getRouter() {
            return router;
        }

        public RouteParam setRouter(SqRouter router) {
            this.router = router;
            return this;
        }

        public RouteParam setBizFrom(String bizFrom) {
            this.bizFrom = bizFrom;
            return this;
        }

        public String getBizFrom() {
            return bizFrom;
        }

        public String getPageName() {
            return pageName;
        }

        public RouteParam setPageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public RouteParam setBiz(String biz) {
            this.biz = biz;
            return this;
        }

        public String getBiz() {
            return biz;
        }

        public String getFrom() {
            return from;
        }

        public RouteParam setFrom(String from) {
            this.from = from;
            return this;
        }

        public String getMinVersion() {
            return minVersion;
        }

        public RouteParam setMinVersion(String minVersion) {
            this.minVersion = minVersion;
            return this;
        }

        @Override
        public String toString() {
            return "RouteParam{" +
                    "pageName='" + pageName + '\'' +
                    ", biz='" + biz + '\'' +
                    ", bizFrom='" + bizFrom + '\'' +
                    ", minVersion='" + minVersion + '\'' +
                    ", from='" + from + '\'' +
                    ", router=" + router +
                    ", uri=" + uri +
                    '}';
        }
    }

    /**
     * Lifecycle callbacks for a route request, each receiving the RouteParam; a router exposes one
     * through getListener.
     */
    interface RouteCallback {
        void onRouteStart(RouteParam routeParam);

        void onRouteSuccess(RouteParam routeParam);

        void onRouteFail(RouteParam routeParam);

        void onRouteFinish(RouteParam routeParam);

        void onRouteNotFound(RouteParam routeParam);
    }
}
