/*
 * Registers services by name in two static maps shared by every instance: one from class to name
 * and one from name to factory. getService asks the factory for that name on each call and returns
 * null for an unknown name, so caching is left to the factory. SingletonProvider supplies that
 * caching by creating the service once under a lock.
 */
package com.bravadex.android.gaea.core;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.util.HashMap;

/**
 * 服务注册器
 */
public class ServiceRegistryImpl implements ServiceRegistry {

    private static final HashMap<Class<?>, String> classNames =
            new HashMap<Class<?>, String>();

    private static final HashMap<String, ServiceFactory<?>> serviceFactories =
            new HashMap<String, ServiceFactory<?>>();

    /**
     * 获取服务
     */
    @Override
    public Object getService(Context context, String name) {
        ServiceFactory<?> helper = serviceFactories.get(name);
        return (helper != null) ? helper.createInstance(context) : null;
    }

    /**
     * 获取服务名称
     */
    @Override
    public String getServiceName(Class<?> service) {
        return classNames.get(service);
    }

    /**
     * 注册服务
     */
    public <T> void registerService(String name, Class<T> serviceClass,
                                    ServiceFactory<T> factory) {
        // Registering an existing class or name again replaces the earlier entry.
        classNames.put(serviceClass, name);
        serviceFactories.put(name, factory);
    }

    /**
     * An exception signalling that no service is published under a name.
     */
    public static class ServiceNotFoundException extends Exception {
        public ServiceNotFoundException(String name) {
            super("No service published for: " + name);
        }
    }

    /**
     * Factory that caches the created service. Creation is synchronized and
     * retried on later calls until it succeeds.
     */
    public static abstract class SingletonProvider<T>
            implements ServiceFactory<T> {
        private T instance;

        public abstract T createService()
                throws ServiceNotFoundException;

        @Override
        public T createInstance(Context context) {
            synchronized (this) {
                // A failed creation leaves instance null, so the next call tries createService
                // again; a null return is retried the same way.
                if (instance == null) {
                    try {
                        instance = createService();
                    } catch (ServiceNotFoundException e) {
                        logError(e);
                    }
                }
                return instance;
            }
        }
    }

    private static void logError(ServiceNotFoundException e) {
        // Processes below the first application uid log through Log.wtf with the stack trace,
        // while app processes only log a warning with the message.
        if (Process.myUid() < Process.FIRST_APPLICATION_UID) {
            Log.wtf("ServiceRegistry", e.getMessage(), e);
        } else {
            Log.w("ServiceRegistry", e.getMessage());
        }
    }
}
