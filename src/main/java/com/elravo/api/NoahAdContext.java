/*
 * Supplies the process-wide EngineContext as one eagerly created instance, returned by
 * getAdContext. Its init calls the base init, then sets config, cache strategy and common params,
 * and creates four stats managers and a click handler. Questions about init state are forwarded to
 * NoahSdk. The stats and click-handler getters return null until init has run.
 */
package com.elravo.api;

import com.elravo.app.NoahConfig;
import com.elravo.sdk.business.config.local.CommonParams;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.engine.SdkConfig;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.stats.session.SessionStatsManager;
import com.elravo.sdk.stats.webanalytics.HcBusStatsManager;
import com.elravo.sdk.stats.webanalytics.WaBusinessStatsManager;
import com.elravo.sdk.stats.webanalytics.WaPerformanceStatsManager;
import com.elravo.sdk.stats.webanalytics.WaStatsManager;
import com.elravo.sdk.util.ClickHandler;

public class NoahAdContext extends EngineContext {

    /**
     * Created when the class loads. The private constructor leaves this as the only instance that
     * can exist.
     */
    private static EngineContext sInstance = new NoahAdContext();

    private SessionStatsManager mSessionStatsManager;

    private WaPerformanceStatsManager mWaPerformanceStatsManager;

    private HcBusStatsManager mHcBusinessStatsManager;

    private WaBusinessStatsManager mWaBusinessStatsManager;

    private ClickHandler mClickHandler;

    @Override
    public void init(SdkConfig config) {
        // The base init runs first, and the assignments below then set the config, cache strategy
        // and common params fields.
        super.init(config);

        mConfig = new NoahConfig(getApplicationContext(), this);
        mAdCacheStrategy = new com.elravo.app.NoahAdCacheStrategy(this);
        // getAdContext() returns this same singleton.
        mCommonParamsModel = new CommonParams(getAdContext(), getApplicationContext(), "noah_common_params");
        initStatsManager();
        mClickHandler = new com.elravo.app.NoahClickHandler();
    }

    private NoahAdContext() {
    }

    @Override
    public boolean waitForInitFinish() {
        // InteractAd reaches this method through getAdContext before it verifies a slot.
        return NoahSdk.waitForInitFinish();
    }

    @Override
    public boolean isInitFinish() {
        return NoahSdk.hasInit();
    }

    private void initStatsManager() {
        // Each manager gets its own default StatsConfig. The session manager sets up its uploader
        // and the other managers configure upload.
        mSessionStatsManager = new SessionStatsManager(this, new StatsConfig.Builder().build());
        mSessionStatsManager.initUploader();
        mWaPerformanceStatsManager = new WaPerformanceStatsManager(this, new StatsConfig.Builder().build());
        mWaPerformanceStatsManager.configureUpload();

        mWaBusinessStatsManager = new WaBusinessStatsManager(this, new StatsConfig.Builder().build());
        mWaBusinessStatsManager.configureUpload();
        // The business manager takes the performance manager as a flushable, so the performance
        // manager has to exist before this line runs.
        mWaBusinessStatsManager.addFlushable(mWaPerformanceStatsManager);
        mHcBusinessStatsManager = new HcBusStatsManager(this, new StatsConfig.Builder().build());
        mHcBusinessStatsManager.configureUpload();
    }

    public static EngineContext getAdContext() {
        return sInstance;
    }

    @Override
    public CommonParams getCommonParamsModel() {
        return mCommonParamsModel;
    }

    @Override
    public SessionStatsManager getSessionStats() {
        return mSessionStatsManager;
    }

    @Override
    public WaStatsManager getWaPerfStats() {
        return mWaPerformanceStatsManager;
    }

    @Override
    public ClickHandler getClickHandler() {
        return mClickHandler;
    }

    @Override
    public WaStatsManager getWaBusStats() {

        return mWaBusinessStatsManager;
    }

    @Override
    public WaStatsManager getHcBusStats() {
        return mHcBusinessStatsManager;
    }
}
