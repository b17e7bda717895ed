/*
 * Registry built by GaeaContext.attach. Inside its constructor it registers each built-in service
 * under a string key and a class, then hands itself to the optional callback for extra entries.
 * Each provider builds its implementation only when createService is invoked by the registry. All
 * registration finishes before the constructor returns, so ServiceManager.initialize receives a
 * registry that is already filled.
 */
package com.norveza.controller.app;

import android.content.Context;

import com.bravadex.android.gaea.core.ServiceRegistryImpl;
import com.norveza.analytics.AcceptAllFilter;
import com.norveza.controller.DebugSettingsProvider;
import com.norveza.controller.DialogTalentProvider;
import com.norveza.controller.ShareServiceImpl;
import com.norveza.controller.account.ActionTag;
import com.norveza.controller.account.AppEnvironment;
import com.norveza.controller.account.ClassProvider;
import com.norveza.controller.account.ContextFactory;
import com.norveza.controller.account.HostStub;
import com.norveza.controller.account.IntentRouter;
import com.norveza.controller.account.DevelopService;
import com.norveza.controller.account.ListenTag;
import com.norveza.controller.account.PageNavigator;
import com.norveza.controller.account.PayloadTag;
import com.norveza.controller.account.PermissionChecker;
import com.norveza.controller.account.RequestValidator;
import com.norveza.controller.account.ServiceTag;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.account.user.AccountService;
import com.norveza.controller.api.listen.ListenBookController;
import com.norveza.controller.api.tag.EventTag;
import com.norveza.controller.api.share.ShareHandler;
import com.norveza.controller.api.feedback.FeedbackTag;
import com.norveza.controller.api.web.WebViewHost;
import com.norveza.controller.feature.ListenBookFeatureLoader;
import com.norveza.controller.feature.SampleFeatureLoader;
import com.norveza.service.AdViewFactory;
import com.norveza.service.AppConfigProvider;
import com.norveza.service.AppInfoProvider;
import com.norveza.service.BookshelfChecker;
import com.norveza.service.BrowserServiceProvider;
import com.norveza.service.DownloadCheckService;
import com.norveza.service.MainPageNavigator;
import com.norveza.service.NoopConfigService;
import com.norveza.service.NoopFeatureService;
import com.norveza.service.NoopListenerService;
import com.norveza.service.NoopMiscService;
import com.norveza.service.RouterNavigator;
import com.norveza.service.UserSessionProvider;

/**
 * 模块服务注册，创建服务提供者
 */
final class NorvezaServiceRegistry extends ServiceRegistryImpl {

    private final Context mContext;
    /**
     * May be null. It is read only once, in the constructor.
     */
    private final ServiceRegistryCallback callback;

    NorvezaServiceRegistry(Context context, ServiceRegistryCallback callback) {
        mContext = context;
        this.callback = callback;
        // Built-in entries go first, so the callback sees a registry that already holds them.
        // ServiceManager.initialize has not run yet at this point, since it gets this object only
        // after the constructor returns.
        registerServices();
        // With a null callback, the registry holds only the entries from registerServices.
        if (this.callback != null) {
            this.callback.onRegistry(this);
        }
    }

    /**
     * Each entry pairs a lookup key with the class it is registered under. Each provider has a
     * typed create helper as well as createService. createService returns Object, and the helper's
     * return type lets the compiler check that the instance really is of the registered class.
     * Keys, classes and implementations are tied together only by these calls, not by their names.
     * For example, "app_info" is registered as AppEnvironment and served by AppConfigProvider.
     * "online_voice_service" is not registered here; NorvezaApplicationShell adds it through the
     * callback.
     */
    private void registerServices() {
        // Keys are plain strings matched at run time, so the compiler does not catch a typo here
        // or in a lookup. Keys should stay distinct, because what registerService does with a
        // repeat depends on ServiceRegistryImpl.
        registerService("app_info", AppEnvironment.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createAppInfoService();
            }

            public AppEnvironment createAppInfoService() throws ServiceNotFoundException {
                return new AppConfigProvider();
            }
        });
        // config_info is registered as NorvezaHost and built as AppInfoProvider. The helper's
        // NorvezaHost return type is what makes the compiler reject an object of another type.
        registerService("config_info", NorvezaHost.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createConfigService();
            }

            public NorvezaHost createConfigService() throws ServiceNotFoundException {
                return new AppInfoProvider();
            }
        });
        // device_info is registered as PayloadTag and served by NoopConfigService. A replacement
        // only needs to be a PayloadTag to pass the helper's type check.
        registerService("device_info", PayloadTag.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createDeviceInfoService();
            }

            public PayloadTag createDeviceInfoService() throws ServiceNotFoundException {
                return new NoopConfigService();
            }
        });
        // security is registered as ServiceTag and served by NoopListenerService. Lookups by this
        // key should rely only on the ServiceTag type, not on the implementation class.
        registerService("security", ServiceTag.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createSecurityService();
            }

            public ServiceTag createSecurityService() throws ServiceNotFoundException {
                return new NoopListenerService();
            }
        });
        // download is registered as RequestValidator and served by DownloadCheckService.
        registerService("download", RequestValidator.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createDownloadService();
            }

            public RequestValidator createDownloadService() throws ServiceNotFoundException {
                return new DownloadCheckService();
            }
        });
        // image is registered as ListenTag and served by NoopFeatureService.
        registerService("image", ListenTag.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createImageService();
            }

            public ListenTag createImageService() throws ServiceNotFoundException {
                return new NoopFeatureService();
            }
        });
        // router is registered as IntentRouter and served by MainPageNavigator. launcher below is
        // a separate entry that uses PageNavigator and RouterNavigator, so the two keys give
        // different objects.
        registerService("router", IntentRouter.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createRouterService();
            }

            public IntentRouter createRouterService() throws ServiceNotFoundException {
                return new MainPageNavigator();
            }
        });
        // ad is registered as ContextFactory and served by AdViewFactory.
        registerService("ad", ContextFactory.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createAdService();
            }

            public ContextFactory createAdService() throws ServiceNotFoundException {
                return new AdViewFactory();
            }
        });
        // launcher is registered as PageNavigator and served by RouterNavigator.
        registerService("launcher", PageNavigator.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createLauncherService();
            }

            public PageNavigator createLauncherService() throws ServiceNotFoundException {
                return new RouterNavigator();
            }
        });
        // logger is the only entry whose registered class and implementation are the same class,
        // HostStub.
        registerService("logger", HostStub.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createLoggerService();
            }

            public HostStub createLoggerService() throws ServiceNotFoundException {
                return new HostStub();
            }
        });
        // thread is registered as ActionTag and served by NoopMiscService.
        registerService("thread", ActionTag.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createThreadService();
            }

            public ActionTag createThreadService() throws ServiceNotFoundException {
                return new NoopMiscService();
            }
        });
        // statistics is registered as FeedbackTag and served by AcceptAllFilter, which is imported
        // from the analytics package rather than the service package.
        registerService("statistics", FeedbackTag.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createStatisticsService();
            }

            public FeedbackTag createStatisticsService() throws ServiceNotFoundException {
                return new AcceptAllFilter();
            }
        });
        // dialog_talent is registered as ClassProvider and served by DialogTalentProvider from the
        // controller package.
        registerService("dialog_talent", ClassProvider.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createDialogTalentService();
            }

            public ClassProvider createDialogTalentService() throws ServiceNotFoundException {
                return new DialogTalentProvider();
            }
        });
        // web_container is registered as WebViewHost and served by BrowserServiceProvider.
        registerService("web_container", WebViewHost.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createWebContainerService();
            }

            public WebViewHost createWebContainerService() throws ServiceNotFoundException {
                return new BrowserServiceProvider();
            }
        });
        // share is registered as ShareHandler and served by ShareServiceImpl.
        // online_voice_service, added by the callback, uses a different class, ShareUiHandler.
        registerService("share", ShareHandler.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createShareService();
            }

            public ShareHandler createShareService() throws ServiceNotFoundException {
                return new ShareServiceImpl();
            }
        });
        // develop is registered as DevelopService and served by DebugSettingsProvider.
        registerService("develop", DevelopService.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createDevelopService();
            }

            public DevelopService createDevelopService() throws ServiceNotFoundException {
                return new DebugSettingsProvider();
            }
        });
        // account is registered as AccountService and served by UserSessionProvider.
        registerService("account", AccountService.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createAccountService();
            }

            public AccountService createAccountService() throws ServiceNotFoundException {
                return new UserSessionProvider();
            }
        });
        // protocol is registered as PermissionChecker and served by BookshelfChecker.
        registerService("protocol", PermissionChecker.class, new SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createProtocolService();
            }

            public PermissionChecker createProtocolService() throws ServiceNotFoundException {
                return new BookshelfChecker();
            }
        });

        // 注册插件模块
        registerService("feature_sample", EventTag.class, new ServiceRegistryImpl.SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createFeatureSampleService();
            }

            // feature_sample is registered as EventTag and served by SampleFeatureLoader. The
            // qualified ServiceRegistryImpl.SingletonProvider names the same nested class the
            // entries above use unqualified.
            public EventTag createFeatureSampleService() throws ServiceNotFoundException {
                return new SampleFeatureLoader();
            }
        });

        // feature_listen is registered as ListenBookController and served by
        // ListenBookFeatureLoader. It is the last built-in entry, added just before the
        // constructor calls the callback.
        registerService("feature_listen", ListenBookController.class, new ServiceRegistryImpl.SingletonProvider() {

            @Override
            public Object createService() throws ServiceNotFoundException {
                return createFeatureListenService();
            }

            public ListenBookController createFeatureListenService() throws ServiceNotFoundException {
                return new ListenBookFeatureLoader();
            }
        });
    }
}
