/*
 * Static helpers around the WindVane web container library. They add and remove event handlers,
 * pass WindVaneJsBridge to the library under the name "callWindVane", and run one-time setup.
 * initWindVane works only in the main process. It sets the debug flag and ONLINE environment,
 * builds a config from app services and passes it with the application context. Then it sets up
 * the file cache and the upload component.
 */
package com.norveza.browser;

import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.event.EventHandler;
import android.taobao.windvane.event.d;
import android.taobao.windvane.jsbridge.api.WVCamera;
import android.taobao.windvane.jsbridge.o;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.AppInfo;
import com.norveza.controller.account.AppEnvironment;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.api.web.WebViewHost;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.ProcessUtils;
import com.brinoro.export.m;

public class WindVaneHelper {

    public static final String UA_STRING = "WindVane/8.1.1";

    public static final String WINDVANE_JS_NAME = "callWindVane";
    public static final boolean ENABLE = true;

    /**
     * Both values are read once, when the class first loads, so WebViewHost must be obtainable
     * from ServiceManager by then. Later changes to its current URL or user agent are not picked
     * up.
     */
    private static final String UC_SDK_DEBUG_KEY = ServiceManager.getService(WebViewHost.class).getCurrentUrl();
    private static final String UC_SDK_RELEASE_KEY = ServiceManager.getService(WebViewHost.class).getUserAgent();

    public static void addWebEventListener(EventHandler listener) {
        d.dk().a(listener);
    }

    public static void removeWebEventListener(EventHandler listener) {
        d.dk().b(listener);
    }

    public static void registerJsPlugin() {
        //注册 JS 插件
        o.d(WINDVANE_JS_NAME, WindVaneJsBridge.class);
    }

    public static void unregisterJsPlugin() {
        o.aD(WINDVANE_JS_NAME);
    }

    public static void initWindVane() {
        // 只在主进程初始化 WindVane
        if (!isCurProcessNeedWeb()) {
            return;
        }

        android.taobao.windvane.b_2.o(AppConfig.DEBUG);

        android.taobao.windvane.b_2.a(EnvEnum.ONLINE);
        WVCamera.registerUploadService(android.taobao.windvane.extra.jsbridge.b.class);

        //初始化WindVane设置
        android.taobao.windvane.config.d config = new android.taobao.windvane.config.d();
        // The config takes the app key and app name from AppEnvironment, the nickname from
        // NorvezaHost and the version name from AppInfo.
        config.appKey = ServiceManager.getService(AppEnvironment.class).getAppKey();
        config.ttid = ServiceManager.getService(NorvezaHost.class).getNickname();
        config.eK = ServiceManager.getService(AppEnvironment.class).getAppName();
        config.appVersion = AppInfo.getAppVersionName();
        config.eP = true;
        config.eV = false;
        // The array holds the user agent first and the current URL second, both captured when the
        // class loaded.
        config.eO = new String[]{UC_SDK_RELEASE_KEY, UC_SDK_DEBUG_KEY};
        android.taobao.windvane.jsbridge.api.c.setup();
        //init的参数就是上面创建的配置
        android.taobao.windvane.b_2.a(AppContextHolder.getApplication(), config);
        //初始化WindVane的文件缓存系统
        android.taobao.windvane.file.c.av(AppInfo.getAppPackageName());

        //初始化上传组件
        m.setContext(AppContextHolder.getApplication());
        m.O(0, ServiceManager.getService(AppEnvironment.class).getAppKey());
        com.brinoro.defaults.SecureEnvironment secureEnvironment = new com.brinoro.defaults.SecureEnvironment(AppContextHolder.getApplication());
        // The environment value is set before the provider is built from this object.
        secureEnvironment.setEnvironment(0);
        m.a(new com.brinoro.defaults.DefaultServiceProvider(AppContextHolder.getApplication(), secureEnvironment));
    }

    private static boolean isCurProcessNeedWeb() {
        return ProcessUtils.isMainProcess();
    }
}
