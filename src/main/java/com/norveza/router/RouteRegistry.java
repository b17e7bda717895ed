/*
 * Registers the app's scheme page names, passing each name with its RouteTarget to
 * SqRouter.dispatch. Targets take three forms: an activity class, a handler instance, or a scheme
 * URL built in SchemeUrls. The two feature pages also carry a ModuleRouteHandler, added through
 * addInterceptor and named by module. SchemeUrls reads the scheme when it is first loaded, so
 * RouterConfig.init needs to have run before this method, or those URLs start with an empty
 * scheme.
 */
package com.norveza.router;

import com.norveza.android.qigsaw.router.ModuleRouteHandler;
import com.norveza.bookshelf.readhistory.ReadHistoryActivity;
import com.norveza.bookstore.BookStoreSubTabActivity;
import com.norveza.browser.BrowserActivity;
import com.norveza.category.CategoryTabActivity;
import com.norveza.category.HomeCategoryTabActivity;
import com.norveza.dynamic.DynamicDebugActivity;
import com.norveza.feedback.FeedBackRouteHandler;
import com.norveza.home.MainActivity;
import com.norveza.hotfix.HotFixDebugActivity;
import com.norveza.listen.ListenBookRouteHandler;
import com.norveza.member.home.MemberHomeActivity;
import com.norveza.preference.PersonalizedRecomActivity;
import com.norveza.reader.ReaderRouteHandler;
import com.norveza.search.SearchActivity;
import com.norveza.service.external.AppInvokeRouteHandler;
import com.norveza.user.LoginRouterInterceptor;
import com.norveza.user.bind.PhoneBindActivity;
import com.norveza.user.preference.ReadingPreferenceActivity;
import com.norveza.user.settings.SettingsActivity;

public class RouteRegistry {

    public static void registerRoutes() {
        new LoginRouterInterceptor();

        // 首页tab跳转
        SqRouter.dispatch("bookshelf", new RouteTarget(MainActivity.class));
        // These five tab names share MainActivity. When RouteDispatcher launches a class target,
        // it puts the page name into the intent as scheme_page.
        SqRouter.dispatch("bookstore", new RouteTarget(MainActivity.class));
        SqRouter.dispatch("category", new RouteTarget(MainActivity.class));
        SqRouter.dispatch("personalcenter", new RouteTarget(MainActivity.class));
        SqRouter.dispatch("activity", new RouteTarget(MainActivity.class));

        // 其它页面跳转
        SqRouter.dispatch("booksubpage", new RouteTarget(BookStoreSubTabActivity.class));
        SqRouter.dispatch("categoryranklist", new RouteTarget(CategoryTabActivity.class));
        SqRouter.dispatch("categorysubpage", new RouteTarget(HomeCategoryTabActivity.class));
        SqRouter.dispatch("setting", new RouteTarget(SettingsActivity.class));
        SqRouter.dispatch("readpreference", new RouteTarget(ReadingPreferenceActivity.class));
        SqRouter.dispatch("webpage", new RouteTarget(BrowserActivity.class));
        SqRouter.dispatch("patchupdate", new RouteTarget(HotFixDebugActivity.class));
        SqRouter.dispatch("dynamicinfo", new RouteTarget(DynamicDebugActivity.class));
        SqRouter.dispatch("vip", new RouteTarget(MemberHomeActivity.class));
        SqRouter.dispatch("search", new RouteTarget(SearchActivity.class));
        SqRouter.dispatch("personalrecom", new RouteTarget(PersonalizedRecomActivity.class));
        SqRouter.dispatch("readhistory", new RouteTarget(ReadHistoryActivity.class));
        SqRouter.dispatch("bindphone", new RouteTarget(PhoneBindActivity.class));
        // read, reader and bookDetail each get a separate ReaderRouteHandler instance.
        SqRouter.dispatch("read", new RouteTarget(new ReaderRouteHandler()));
        SqRouter.dispatch("reader", new RouteTarget(new ReaderRouteHandler()));
        SqRouter.dispatch("bookDetail", new RouteTarget(new ReaderRouteHandler()));
        SqRouter.dispatch("schemeinvoke", new RouteTarget(new AppInvokeRouteHandler()));
        SqRouter.dispatch("listenbook", new RouteTarget(new ListenBookRouteHandler()));
        SqRouter.dispatch("feedback", new RouteTarget(new FeedBackRouteHandler()));

        // 开发者入口
        SqRouter.dispatch("developer", new RouteTarget(SchemeUrls.DeveloperUrls.developerMainUrl));
        // 二维码
        SqRouter.dispatch("qrcodescan", new RouteTarget(SchemeUrls.QrCodeUrls.qrCodeScanUrl));

        // 模块级别跳转，参数为模块名字
        SqRouter.dispatch("samplefeature", new RouteTarget(SchemeUrls.FeatureUrls.sampleFeatureUrl)
                .addInterceptor(new ModuleRouteHandler("sample_feature")));
        // The module name given to ModuleRouteHandler matches the page part of its feature URL:
        // listen_tts_feature here, sample_feature above.
        SqRouter.dispatch("listenTTSFeature", new RouteTarget(SchemeUrls.FeatureUrls.listenTtsFeatureUrl)
                .addInterceptor(new ModuleRouteHandler("listen_tts_feature")));
    }
}
