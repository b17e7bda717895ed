/*
 * Static holder that starts the service manager with a NorvezaServiceRegistry and keeps a
 * process-wide list of feature interceptors.
 */
package com.norveza.controller.app;

import android.content.Context;

import com.bravadex.android.gaea.core.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class GaeaContext {

    private static final List<FeatureInterceptor> S_FEATURE_INTERCEPTOR_LIST = new ArrayList<>();

    public static void attach (Context context, ServiceRegistryCallback callback) {
        ServiceManager.initialize(context, new NorvezaServiceRegistry(context, callback));
    }

    public static void addFeatureInterceptor(FeatureInterceptor featureInterceptor) {
        if (featureInterceptor == null) {
            return;
        }
        // Ignores null and duplicates by equals, so adding the same interceptor twice leaves one
        // entry.
        if (!S_FEATURE_INTERCEPTOR_LIST.contains(featureInterceptor)) {
            S_FEATURE_INTERCEPTOR_LIST.add(featureInterceptor);
        }
    }

    public static List<FeatureInterceptor> getFeatureInterceptors() {
        // Returns the backing list itself, so changes by a caller affect it.
        return S_FEATURE_INTERCEPTOR_LIST;
    }
}
