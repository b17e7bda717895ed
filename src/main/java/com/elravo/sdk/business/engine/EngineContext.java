package com.elravo.sdk.business.engine;

import android.app.Application;
import android.content.Context;

import com.elravo.api.GlobalConfig;
import com.elravo.sdk.business.cache.IAdCacheStrategy;
import com.elravo.sdk.business.config.local.CommonParams;
import com.elravo.sdk.business.config.local.LocalConfig;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.stats.session.SessionStatsManager;
import com.elravo.sdk.stats.webanalytics.WaStatsManager;
import com.elravo.sdk.util.ClickHandler;

/**
 * The engine's state for one media: its config, cache strategy, common request parameters and
 * stats managers. init runs once, from NoahSdk.init.
 */
public abstract class EngineContext {

    private static volatile Application sApplication;
    private static volatile GlobalConfig sGlobalConfig;

    protected ServerConfig mConfig;
    protected IAdCacheStrategy mAdCacheStrategy;
    protected CommonParams mCommonParamsModel;
    private SdkConfig mSdkConfig;

    public void init(SdkConfig config) {
        mSdkConfig = config;
        sApplication = config.getApplication();
        sGlobalConfig = config.getGlobalConfig() != null ? config.getGlobalConfig() : GlobalConfig.newBuilder().build();
        LocalConfig.DEBUG = sGlobalConfig.isDebug();
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getApplicationContext() {
        return sApplication;
    }

    public static GlobalConfig getGlobalConfig() {
        return sGlobalConfig;
    }

    public ServerConfig getConfig() {
        return mConfig;
    }

    public SdkConfig getSdkConfig() {
        return mSdkConfig;
    }

    public IAdCacheStrategy getAdCacheStrategy() {
        return mAdCacheStrategy;
    }

    public abstract CommonParams getCommonParamsModel();

    public abstract SessionStatsManager getSessionStats();

    public abstract WaStatsManager getWaPerfStats();

    public abstract WaStatsManager getWaBusStats();

    public abstract WaStatsManager getHcBusStats();

    public abstract ClickHandler getClickHandler();

    public abstract boolean waitForInitFinish();

    public abstract boolean isInitFinish();
}
