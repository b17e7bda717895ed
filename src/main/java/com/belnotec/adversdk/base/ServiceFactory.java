/*
 * Maps a requested service class to a new concrete implementation. The statistics, config and app
 * service abstractions each get their own implementation, and any other type fails with a
 * RuntimeException that names the class.
 */
package com.belnotec.adversdk.base;

import com.belnotec.adversdk.base.service.AdStatService;
import com.belnotec.adversdk.base.service.AppService;
import com.belnotec.adversdk.base.service.ConfigService;
import com.belnotec.adversdk.base.service.DefaultAppService;
import com.belnotec.adversdk.c.ConfigServiceImpl;
import com.belnotec.adversdk.error.ErrorListener;

public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T extends ErrorListener> T createService(Class<T> type) {
        T service = null;
        // Matching is by exact class identity, so passing a subclass of a supported type also
        // falls through to the exception.
        if (type == AdStatService.class) {
            service = (T) new com.belnotec.adversdk.stat.StatService();
        } else if (type == ConfigService.class) {
            service = (T) new ConfigServiceImpl();
        }
       else if (type == AppService.class) {
            service = (T) new DefaultAppService();
        }



        if (service == null) {
            throw new RuntimeException("no such Service: " + type.getName());
        }
        return service;
    }
}
