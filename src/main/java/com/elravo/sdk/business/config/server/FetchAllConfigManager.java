/*
 * Fetches the whole server config for the app. fetchAllConfig returns early when the fetch is not
 * forced and the stored config is active but not enabled; otherwise it sends a request to the
 * primary or backup URL with the common parameters and the app key. A successful payload replaces
 * the engine's config through setJsonConfig, and a failure on the primary URL triggers one more
 * attempt on the backup URL. The forceFetch field carries the caller's flag from the request to
 * the callbacks for reporting.
 */
package com.elravo.sdk.business.config.server;

import android.util.Log;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetRequestClient;
import com.elravo.sdk.stats.webanalytics.AdStatsReporter;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 拉取全量配置
 *
 */
public class FetchAllConfigManager extends BaseFetchConfigManager {
    public static final String FETCH_ALL_TAG = "FetchAllConfigManager";
    /**
     * Written by fetchAllConfig and read in the callbacks; a later call overwrites it, so
     * callbacks for an earlier request report the newer flag.
     */
    private volatile boolean forceFetch = false;

    public FetchAllConfigManager(EngineContext engine) {
        super(engine);
    }

    /**
     * 拉取全量配置
     */
    public synchronized void fetchAllConfig(boolean useBackupUrl, boolean isForceFetch) {
        ServerConfig sc = engine.getConfig();

        this.forceFetch = isForceFetch;
        // Returns without a request only when all three hold: not forced, the stored config is
        // active, and isEnabled is false.
        if (!isForceFetch && sc.isActive() && !sc.isEnabled()) {
            LogUtil.log("Noah-Core", FETCH_ALL_TAG, "fetch config", "config not expired");
            return;
        }
        Log.d(FETCH_ALL_TAG, "all configs expired, start fetch.");

        String baseUrl = sc.getAllConfigUrl(useBackupUrl);
        // If no URL is configured for the chosen side, nothing is sent and nothing is reported.
        if (StringUtils2.isEmpty(baseUrl)) {
            return;
        }

        // 上报发起事件
        AdStatsReporter.reportAdMedia(engine, useBackupUrl, isForceFetch, true);
        LogUtil.log("Noah-Core", FETCH_ALL_TAG, "fetch all config", "config expired", "url:" + baseUrl);

        NetRequest netRequest = buildRequest(baseUrl, useBackupUrl);

        // 发送网络请求
        NetRequestClient httpRequest = new NetRequestClient();
        httpRequest.setRequest(netRequest).send(this);
    }

    @Override
    protected void onFetchFailed(NetRequest request, boolean tryBackup, String msg) {
        LogUtil.log("Noah-Core", FETCH_ALL_TAG, "request fail", "error msg:" + msg);

        // The retry runs once: its request carries use_backup_url true, so its own failure arrives
        // with tryBackup true and stops here; the retry also goes through the early-return check
        // again.
        if (!tryBackup) {
            fetchAllConfig(true, this.forceFetch);
        }

        reportFetchFailure(request, msg, tryBackup, this.forceFetch, true);
    }

    @Override
    protected void onFetchSuccess(NetRequest request, JSONObject config) {
        LogUtil.logMessage("Noah-Core", FETCH_ALL_TAG, "request success");
        // Replaces the entire stored config with the response's data object.
        engine.getConfig().setJsonConfig(config);

        reportFetchSuccess(request, this.forceFetch, true);
    }

    @Override
    protected JSONObject createRequestParams() {
        // The common parameters are copied first, so an app_key entry among them is overwritten by
        // the SDK config's app key.
        JSONObject params = new JSONObject();

        try {
            Map<String, String> headMap = engine.getCommonParamsModel().getParams();
            for (Map.Entry<String, String> elem : headMap.entrySet()) {
                params.put(elem.getKey(), elem.getValue());
            }

            params.put(APP_KEY_PARAM, engine.getSdkConfig().getAppKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }
}
