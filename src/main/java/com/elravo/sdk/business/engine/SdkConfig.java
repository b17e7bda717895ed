package com.elravo.sdk.business.engine;

import android.app.Application;

import com.elravo.api.GlobalConfig;
import com.elravo.api.NoahSdkConfig;

/**
 * What NoahSdk.init hands the engine: the application, the media's SDK config and the global
 * config.
 */
public class SdkConfig {

    private final Application mApplication;
    private final NoahSdkConfig mSdkConfig;
    private final GlobalConfig mGlobalConfig;
    private boolean mEncryptRequest;
    private String mDebugAppKey;

    public SdkConfig(Application application, NoahSdkConfig sdkConfig, GlobalConfig globalConfig) {
        mApplication = application;
        mSdkConfig = sdkConfig;
        mGlobalConfig = globalConfig;
        mEncryptRequest = sdkConfig.isEncryptRequest();
    }

    public Application getApplication() {
        return mApplication;
    }

    public GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    public String getAppKey() {
        return mDebugAppKey != null ? mDebugAppKey : mSdkConfig.getAppKey();
    }

    /**
     * The debug page switches the app key the requests carry.
     */
    public void forceUpdateSlotKeyForDebug(String appKey) {
        mDebugAppKey = appKey;
    }

    public String getOaid() {
        return mSdkConfig.getOaid();
    }

    /**
     * The media gives no utdid of its own; CommonParams reads the device's.
     */
    public String getUtdid() {
        return "";
    }

    public boolean getUseHttps() {
        return mSdkConfig.getUseHttps();
    }

    public boolean useLocation() {
        return mSdkConfig.useLocation();
    }

    /**
     * No test devices are set for any source.
     */
    public String getTestDevice(int adnType) {
        return "";
    }

    public boolean isEncryptRequest() {
        return mEncryptRequest;
    }

    public void forceUpdateEncryptRequestForDebug(boolean encryptRequest) {
        mEncryptRequest = encryptRequest;
    }
}
