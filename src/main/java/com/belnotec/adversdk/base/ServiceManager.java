/*
 * Keeps one process-wide registry of service objects keyed by their class, built the first time
 * getInstance is called. A missing statistics service is filled in from ServiceFactory, while a
 * missing app service is simply left out of the map.
 */
package com.belnotec.adversdk.base;

import com.belnotec.adversdk.base.service.AdStatService;
import com.belnotec.adversdk.base.service.AppService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private final Map<Class<?>, Object> mCache = new ConcurrentHashMap<>(2);

    private static volatile ServiceManager instance;

    private ServiceManager(AdStatService adStatService, AppService appService) {
        if (adStatService == null) {
            adStatService = ServiceFactory.createService(AdStatService.class);
        }
        mCache.put(AdStatService.class, adStatService);

        if (appService != null) {
            mCache.put(AppService.class, appService);
        }

    }



    /**
     * Uses double-checked locking on a volatile field. Arguments passed after the first call are
     * ignored, because the existing instance is returned unchanged.
     */
    public static ServiceManager getInstance(AdStatService adStatService, AppService appService) {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager(adStatService, appService);
                }
            }
        }
        return instance;
    }
}
