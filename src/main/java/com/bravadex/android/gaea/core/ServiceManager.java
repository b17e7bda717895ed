/*
 * Keeps one process-wide instance that holds a Context and a ServiceRegistry, and resolves
 * services through it. getService first asks the registry for the name registered for a class,
 * then asks for the service under that name, passing the stored context. initialize must run
 * before any lookup: until then instance is null, and lookups throw NullPointerException.
 */
package com.bravadex.android.gaea.core;

import android.content.Context;

/**
 * 服务管理
 */
public class ServiceManager {

    private static ServiceManager instance;

    private final Context mContext;
    private final ServiceRegistry registry;

    /**
     * 获取服务
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        ServiceManager manager = requireInstance();
        return (T) manager.registry.getService(manager.mContext,
                getServiceName(serviceClass));
    }

    public static String getServiceName(Class<?> serviceClass) {
        return requireInstance().registry.getServiceName(serviceClass);
    }

    /**
     * 构造器
     */
    private ServiceManager(Context context,
                           ServiceRegistry registry) {
        mContext = context;
        this.registry = registry;
    }

    private static ServiceManager requireInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public static void initialize(Context context,
                                  ServiceRegistry registry) {
        // Double-checked: only the first initialize call stores its context and registry, and
        // later calls are ignored.
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager(context, registry);
                }
            }
        }
    }
}
