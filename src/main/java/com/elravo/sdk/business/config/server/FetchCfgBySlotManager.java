/*
 * Loads the per-slot config for one ad request and reports the result once to an AdLoadListener.
 * fetchConfigBySlot uses one of three sources: stored config, which it accepts at once and may
 * refresh with a request; config from the request's drive policy; or a server fetch, with the
 * backup URL tried once after a primary failure. Config that arrives is stored in the engine's
 * ServerConfig under the slot key before the listener is told. notifySlotSuccess and
 * notifySlotFailure both clear the listener, so only the first outcome reaches it and later
 * fetches update stored config silently.
 */
package com.elravo.sdk.business.config.server;

import com.elravo.api.ISdkDrivePolicy;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.sdk.business.engine.AdLoader;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetRequestClient;
import com.elravo.sdk.stats.webanalytics.AdStatsReporter;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 根据广告位拉取配置
 *
 */
public class FetchCfgBySlotManager extends BaseFetchConfigManager {

    public static final String FETCH_SLOT_TAG = "FetchCfgBySlotManager";

    private static final boolean USE_MOCK_CONFIG = false;
    private static final String MOCK_CONFIG_JSON = "{\"context_data\":{\"country\":\"中华人民共和国\",\"province\":\"广东\",\"city\":\"广州\",\"client_ip\":\"203.0.113.10\"},\"global_config\":{\"wa_bus_save_interval\":\"10\",\"fetch_ads_timeout_layer\":\"4000\",\"session_save_interval\":\"1\",\"session_upload_interval\":\"1\",\"hcsdk_video_close_button_after\":\"30\",\"wa_bus_save_count\":\"5\",\"time_out\":\"15000\",\"hcsdk_splash_companion_ad\":\"0\",\"wa_bus_upload_interval\":\"10\",\"hcsdk_splash_image_display_time\":\"3\",\"expire\":\"3600000\",\"hcsdk_video_play_mutely\":\"0\",\"session_save_count\":\"1\",\"adn_lnr_num\":\"20\",\"fetch_ad_timeout\":\"15000\",\"hcsdk_splash_video_display_time\":\"5\"},\"slot_configs\":[{\"ad_type\":1,\"adn_config\":[],\"exp_ids\":[],\"mediations\":[{\"adn_node_type\":2,\"adns\":[{\"adn_bid_type\":4,\"app_name\":\"test\",\"adn_id\":4,\"price\":100,\"adn_bid_response_type\":1,\"state\":1,\"adn_app_key\":\"YOUR_ADN_APP_KEY\",\"priority\":1,\"placement_id\":\"D2110010\"}],\"priority\":1}],\"sdk_configs\":{},\"slot_key\":\"10000056\"}]}";

    /**
     * The task passed to the constructor; the callbacks and createRequestParams use this one, not
     * the task given to fetchConfigBySlot.
     */
    private AdRequestTask slotRequest;
    private AdLoader.AdLoadListener callback;

    public FetchCfgBySlotManager(AdRequestTask slotRequest, AdLoader.AdLoadListener callback) {
        super(slotRequest.getAdEngine());

        this.callback = callback;
        this.slotRequest = slotRequest;
    }

    public synchronized void fetchConfigBySlot(AdRequestTask slotRequest, boolean useBackup) {
        SdkDebugEnvoy.getInstance().hookMockkUrl(slotRequest);

        ServerConfig sc = slotRequest.getAdEngine().getConfig();

        String slotId = slotRequest.getSlotKey();

        // When isKeyEnabled accepts the slot key, the listener is told of success before any
        // request goes out, so a refresh sent below only updates stored config.
        if (sc.isKeyEnabled(slotId)) {
            LogUtil.log("Noah-Core", slotRequest.getSessionId(), slotRequest.getSlotKey(), "FetchConfigBySlotManager", "fetch config by slot", "slotKey:" + slotRequest.getSlotKey(), "config valid");
            notifySlotSuccess(slotRequest);
            // hasKey decides whether that refresh request is sent at all.
            if (sc.hasKey(slotRequest.getSlotKey())) {
                String baseUrl = resolveFetchUrl(slotRequest, useBackup);

                // 上报发起时间
                AdStatsReporter.reportAdMedia(engine, useBackup, false, false);
                LogUtil.log("Noah-Core", slotRequest.getSessionId(), slotRequest.getSlotKey(), "FetchConfigBySlotManager", "fetch config by slot", "slotKey:" + slotRequest.getSlotKey(), "config expired", "url:" + baseUrl);

                NetRequest netRequest = buildRequest(baseUrl, useBackup);

                // 发送网络请求
                NetRequestClient httpRequest = new NetRequestClient();
                httpRequest.setRequest(netRequest).send(this);
            }
        } else {
            // 优先使用 drive policy 提供的配置
            ISdkDrivePolicy drivePolicy = slotRequest.getDrivePolicy();
            // A non-null provider config from the drive policy is stored and reported as success,
            // with no network request and no fetch report.
            if (drivePolicy != null) {
                JSONObject providerConfig = drivePolicy.getProviderConfig();
                if (providerConfig != null) {
                    applyProviderConfig(providerConfig);
                    return;
                }
            }

            String baseUrl = resolveFetchUrl(slotRequest, useBackup);

            // 上报发起时间
            AdStatsReporter.reportAdMedia(engine, useBackup, false, false);
            LogUtil.log("Noah-Core", slotRequest.getSessionId(), slotRequest.getSlotKey(), "FetchConfigBySlotManager", "fetch config by slot", "slotKey:" + slotRequest.getSlotKey(), "config empty", "url:" + baseUrl, "sdk version: 2.4.3/26");

            NetRequest netRequest = buildRequest(baseUrl, useBackup);

            // 发送网络请求
            NetRequestClient httpRequest = new NetRequestClient();
            httpRequest.setRequest(netRequest).send(this);
        }
    }

    private String resolveFetchUrl(AdRequestTask slotRequest, boolean useBackup) {
        // A non-empty debug URL replaces both the primary and the backup URL, so the backup retry
        // requests the same address.
        String debugFetchConfigUrl = slotRequest.getRequestInfo().debugFetchConfigUrl;
        if (StringUtils2.isNotEmpty(debugFetchConfigUrl)) {
            return debugFetchConfigUrl;
        }
        return slotRequest.getAdEngine().getConfig().getStringByToggle(useBackup);
    }

    /**
     * Never sends a request: the outcome comes only from stored config and goes straight to the
     * listener.
     */
    public void fetchConfigBySlotSync(AdRequestTask slotRequest) {
        SdkDebugEnvoy.getInstance().hookMockkUrl(slotRequest);
        LogUtil.log("Noah-Core", slotRequest.getSessionId(), slotRequest.getSlotKey(), "FetchConfigBySlotManager", "fetch config by slot sync", "slotKey:" + slotRequest.getSlotKey());
        ServerConfig sc = slotRequest.getAdEngine().getConfig();
        String slotId = slotRequest.getSlotKey();

        if (sc.isKeyEnabled(slotId)) {
            notifySlotSuccess(slotRequest);
        } else {
            notifySlotFailure(slotRequest, REQUEST_FAIL_MSG);
        }
    }

    @Override
    protected void onFetchFailed(NetRequest request, boolean tryBackup, String msg) {
        // The first failure retries on the backup URL without telling the listener, and the retry
        // repeats the stored and provider config checks; only a failure on the backup URL reaches
        // notifySlotFailure, always with REQUEST_FAIL_MSG rather than msg.
        if (!tryBackup) {
            fetchConfigBySlot(slotRequest, true);
        } else {
            notifySlotFailure(slotRequest, REQUEST_FAIL_MSG);
        }

        // Both attempts are reported, and the backup flag tells them apart.
        reportFetchFailure(request, msg, tryBackup, false, false);
    }

    @Override
    protected void onFetchSuccess(NetRequest request, JSONObject config) {
        SdkDebugEnvoy.getInstance().hookMediationData(config);
        // Stored before notifying, so a listener that reads ServerConfig already finds the slot's
        // config.
        engine.getConfig().putJson(slotRequest.getSlotKey(), config);
        notifySlotSuccess(slotRequest);

        reportFetchSuccess(request, false, false);
    }

    /**
     * Skips the network and the fetch reports entirely.
     */
    protected void applyProviderConfig(JSONObject providerConfig) {
        engine.getConfig().putJson(slotRequest.getSlotKey(), providerConfig);
        notifySlotSuccess(slotRequest);
    }

    public void notifySlotSuccess(AdRequestTask slotRequest) {
        LogUtil.log("Noah-Core", slotRequest.getSessionId(), slotRequest.getSlotKey(), "FetchConfigBySlotManager", "request success");
        if (callback != null) {
            callback.onConfigReady(slotRequest);
        }

        // Cleared after the first notification, so a later outcome, such as a refresh request
        // finishing, cannot notify again.
        callback = null;
    }

    public void notifySlotFailure(AdRequestTask slotRequest, String msg) {
        LogUtil.log("Noah-Core", slotRequest.getSessionId(), slotRequest.getSlotKey(), "FetchConfigBySlotManager", "request fail", "error msg:" + msg);
        if (callback != null) {
            callback.onConfigFailed(slotRequest, msg);
        }

        callback = null;
    }

    @Override
    protected JSONObject createRequestParams() {
        JSONObject params = new JSONObject();

        try {
            Map<String, String> headMap = engine.getCommonParamsModel().getParams();
            for (Map.Entry<String, String> elem : headMap.entrySet()) {
                params.put(elem.getKey(), elem.getValue());
            }

            // The same common parameters as the full fetch, plus the slot key of the task held by
            // this manager and the app key.
            params.put(SLOT_KEY_PARAM, slotRequest.getSlotKey());
            params.put(APP_KEY_PARAM, engine.getSdkConfig().getAppKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    private void applyMockConfig(NetRequest request) {
        try {
            JSONObject object = new JSONObject(MOCK_CONFIG_JSON);

            engine.getConfig().putJson(slotRequest.getSlotKey(), object);
            notifySlotSuccess(slotRequest);
            reportFetchSuccess(request, false, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
