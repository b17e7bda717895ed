/*
 * Holds process-wide network settings in one eagerly created instance: debug and cache flags, the
 * Application, three timeouts, a platform value and a custom key. The setters return the same
 * instance, so calls can be chained off getInstance().
 */
package com.norveza.controller.network.constant;

import android.app.Application;

public class NetworkConfig {

    /**
     * Public and non-final, so any code can replace the instance that getInstance() returns.
     */
    public static NetworkConfig instance = new NetworkConfig();

    public static NetworkConfig getInstance() {
        return instance;
    }

    private NetworkConfig() {
        // do nothing
    }

    private Application application;

    private boolean debug = false;

    private boolean cacheEnabled = false;

    private boolean httpsEnabled;//是否允许访问https

    /**
     * 20 * 1000 = 20000, the same default as RequestParams; no setter in this class changes the
     * three timeouts.
     */
    private int connectTimeout = 20 * 1000;

    private int readTimeout = 20 * 1000;

    private int writeTimeout = 20 * 1000;

    public String platform = "115";

    private boolean sdkInitialized;

    private String customKey;

    public boolean isDebug() {
        return debug;
    }

    public NetworkConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public NetworkConfig setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public Application getApplication() {
        return application;
    }

    public NetworkConfig setApplication(Application application) {
        this.application = application;
        return this;
    }

    public boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public boolean isHttpsEnabled() {
        return httpsEnabled;
    }


    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public NetworkConfig setCustomKey(String customKey) {
        this.customKey = customKey;
        return this;
    }
}
