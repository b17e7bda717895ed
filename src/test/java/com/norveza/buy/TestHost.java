package com.norveza.buy;

import android.app.Application;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.gaea.core.ServiceRegistryImpl;
import com.bravadex.android.skin.SkinInstaller;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.account.user.AccountService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * What the Application sets up before the pay code runs: the app context holders, the skin, and the host
 * services the pay requests read ("config_info" common params, "account" user id), here answering
 * empty, in the app's ServiceManager in place of the Application's registry.
 */
public final class TestHost {

    private TestHost() {
    }

    public static void install(Application app) throws Exception {
        com.norveza.support.global.app.AppContextHolder.init(app);
        com.bravadex.android.utils.AppContextHolder.setAppContext(app);
        SkinInstaller.install(app);
        Field instance = ServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ServiceRegistryImpl registry = new ServiceRegistryImpl();
        register(registry, "config_info", NorvezaHost.class);
        register(registry, "account", AccountService.class);
        ServiceManager.initialize(app, registry);
    }

    private static <T> void register(ServiceRegistryImpl registry, String name, Class<T> type) {
        final T service = type.cast(Proxy.newProxyInstance(TestHost.class.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    Class<?> returns = method.getReturnType();
                    return returns == HashMap.class ? new HashMap<String, String>()
                            : returns == String.class ? "" : returns == boolean.class ? false : null;
                }));
        registry.registerService(name, type, new ServiceRegistryImpl.SingletonProvider<T>() {
            @Override
            public T createService() {
                return service;
            }
        });
    }
}
