package com.brinoro.export;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the uploader SDK's global settings (obfuscated names kept): the context, the app
 * key of each environment and the service provider the app hands it.
 */
public class m {
    private static final Map<Integer, String> sAppKeys = new ConcurrentHashMap<>();
    private static volatile ServiceProvider sProvider;

    public static void setContext(Context context) {
        AppContexts.setContext(context);
    }

    /** Sets the app key of an environment. */
    public static void O(int environment, String appKey) {
        sAppKeys.put(environment, appKey);
    }

    public static String getAppKey(int environment) {
        return sAppKeys.get(environment);
    }

    /** Sets the service provider (environment, logger, tracker). */
    public static void a(ServiceProvider provider) {
        sProvider = provider;
    }

    public static ServiceProvider getProvider() {
        return sProvider;
    }
}
