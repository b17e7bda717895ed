/*
 * Gets an implementation of a feature interface when it is first needed. First every
 * FeatureInterceptor from GaeaContext runs in turn. Then, on the UI thread, the class named by
 * getImplClassName is loaded with the application class loader. If that fails, a no-arg instance
 * of getServiceType is used instead. Both results are cached in fields, so once loading succeeds,
 * later calls skip the interceptors. Subclasses supply the feature name, the class name and the
 * fallback type.
 */
package com.norveza.controller.feature;

import com.norveza.controller.app.FeatureInterceptor;
import com.norveza.controller.app.GaeaContext;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.List;

/**
 * @param <IFeatureService> 对外提供的Feature service 接口
 */
public abstract class FeatureServiceLoader<IFeatureService> {

    /**
     * Once this is set, loadFeature calls back at once on the caller's thread. Until then the
     * callback comes later, on the UI thread.
     */
    private IFeatureService loadedService;//loaded successfully service

    /**
     * The fallback is built only after a load by name has failed. It is cached, but each later
     * loadFeature still runs the interceptors and tries the load by name again first.
     */
    private IFeatureService defaultService;


    /**
     * If any interceptor never proceeds, the callback is never called.
     */
    protected final void loadFeature(final ServiceCallback<IFeatureService> callback) {

        if (loadedService != null) {
            callback.onComplete(loadedService);
            return;
        }

        InitCallback initCallback = new InitCallback() {
            @Override
            public void onComplete() {
                // The cache is checked and filled on the UI thread, so instances are created
                // there.
                TaskScheduler.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because several loads may be waiting; the first to run
                        // fills the cache, and the rest reuse it.
                        if (loadedService == null) {
                            loadedService = loadServiceByName();
                        }
                        if (loadedService != null) {
                            callback.onComplete(loadedService);
                        } else {
                            // createDefaultService can return null, and then the callback gets
                            // null, so callers must check for it.
                            if (defaultService == null) {
                                defaultService = createDefaultService();
                            }
                            callback.onComplete(defaultService);
                        }
                    }
                });
            }
        };
        runInterceptors(true, getFeatureName(), initCallback);
    }

    protected abstract String getFeatureName();

    /**
     * Any exception is printed and gives null. That covers a type with no accessible no-arg
     * constructor, and an interface or abstract type.
     */
    protected IFeatureService createDefaultService() {
        IFeatureService featureService = null;
        try {
            Class<IFeatureService> serviceClass = getServiceType();
            if (serviceClass != null) {
                featureService = serviceClass.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return featureService;
    }


    /**
     * A missing class or a failed instantiation is printed and gives null, which sends loadFeature
     * to the fallback.
     */
    private IFeatureService loadServiceByName() {
        ClassLoader classLoader = AppContextHolder.getApplication().getClassLoader();
        IFeatureService featureService = null;
        try {
            final Class serviceClass = classLoader.loadClass(getImplClassName());
            if (serviceClass != null) {
                featureService = (IFeatureService) serviceClass.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return featureService;
    }

    protected abstract String getImplClassName();

    protected abstract Class<IFeatureService> getServiceType();

    /**
     * A null or empty interceptor list completes at once, on the caller's thread.
     */
    private static void runInterceptors(boolean start, String featureName, InitCallback callback) {
        List<FeatureInterceptor> interceptors = GaeaContext.getFeatureInterceptors();

        if (interceptors != null && !interceptors.isEmpty()) {
            runInterceptorsFrom(start, featureName, interceptors, 0, callback);
        } else {
            callback.onComplete();
        }
    }

    // 依次执行拦截器，全部放行后回调
    private static void runInterceptorsFrom(final boolean start, final String featureName, final List<FeatureInterceptor> interceptors, final int index, final InitCallback callback) {
        // The chain moves forward only when the current interceptor calls onProceed. With two
        // interceptors: index 0 proceeds, next is 1, and the method runs again; index 1 proceeds,
        // next is 2, which equals the size, so onComplete runs.
        if (index < interceptors.size()) {
            FeatureInterceptor interceptor = interceptors.get(index);
            interceptor.intercept(start, featureName, new FeatureInterceptor.InterceptCallback() {
                @Override
                public void onProceed() {
                    final int next = index + 1;
                    if (next == interceptors.size()) {
                        callback.onComplete();
                    } else {
                        runInterceptorsFrom(start, featureName, interceptors, next, callback);
                    }
                }
            });
        }
    }

    /**
     * Receives the loaded service, the fallback, or null when both fail.
     */
    interface ServiceCallback<IFeatureService> {
        void onComplete(IFeatureService service);
    }

    private interface InitCallback {
        void onComplete();
    }
}
