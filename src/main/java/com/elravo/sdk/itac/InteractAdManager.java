/*
 * Calls two server endpoints for the interactive ad, a verify check and a score request, and reads
 * the activity settings both use from the slot's server config. verify and requestScore each
 * resolve an imei through getImei and take act_id from the hc_itact_activity JSON. Each posts a
 * JSON body built from RequestInfo and reports start, result or error stages through reportStats.
 * Replies are parsed by parseVerifyResult or parseScoreResult, and the callbacks are delivered
 * through ThreadUtil.post with target 2. getActivityConfig reads the title and page URL from the
 * same activity JSON.
 */
package com.elravo.sdk.itac;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.elravo.api.RequestInfo;
import com.elravo.sdk.business.config.local.CommonParams;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.common.net.request.NetCallback;
import com.elravo.sdk.common.net.request.NetErrorInfo;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetRequestClient;
import com.elravo.sdk.common.net.request.NetResponse;
import com.elravo.sdk.common.net.request.RequestFactory;
import com.elravo.sdk.stats.webanalytics.AdStatsReporter;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.ThreadUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互动广告 manager, 用于请求打分和校验接口
 */
public class InteractAdManager {
    private static final String TAG = "SDK-InteractAd";
    private static final String SCENE_VERIFY = "inct_very";
    private static final String SCENE_SCORE = "inct_sce";
    public static final String PRS_SCENE = "inct_prs";
    /**
     * Stage values passed to reportStats: start before the request is sent, result on a reply, and
     * error on a network failure.
     */
    public static final String STAGE_START = "1";
    public static final String STAGE_RESULT = "2";
    public static final String STAGE_ERROR = "3";

    public interface VerifyCallback {
        void onVerify(boolean height);
    }

    public interface ScoreCallback {
        void onScore(boolean isSuccess, float score);
    }

    public static class InteractConfig {
        public String title;
        public String url;
    }

    /**
     * A non-empty imei in RequestInfo wins; otherwise the common params value is used. With a null
     * or empty ri.imei and no common params model, the result stays "".
     */
    public static String getImei(EngineContext engineContext, RequestInfo ri) {
        String imei = "";
        if (ri != null && StringUtils2.isNotEmpty(ri.imei)) {
            imei = ri.imei;
        } else {
            CommonParams commonParams = engineContext.getCommonParamsModel();
            if (commonParams != null) {
                imei = commonParams.get("imei");
            }
        }
        return imei;
    }

    /**
     * 校验是否可以请求互动广告
     */
    public static void verify(@NonNull final String slotKey, @Nullable RequestInfo ri, @NonNull final EngineContext ec, @NonNull final VerifyCallback callback) {
        String imei = getImei(ec, ri);
        // A slot can override the verify URL in its config group; the ServerConfig default applies
        // when it has none.
        String uri = ec.getConfig().getStringInGroup(slotKey, "hc_itact_verify_url", ServerConfig.ConfigDefaults.USER_INFO_URL);
        String activityId = ec.getConfig().getStringInGroup(slotKey, "hc_itact_activity", ServerConfig.ConfigDefaults.DRAW_ACTIVITY_JSON);
        // "1" is kept if the activity JSON fails to parse or has no act_id.
        String actId = "1";
        try {
            JSONObject jsonObject = new JSONObject(activityId);
            actId = jsonObject.optString("act_id", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("imei", imei);
            json.put("platform", "an");
            json.put("activityId", actId);
            // Without a RequestInfo, sn and userId are sent as empty strings and channel as -1.
            json.put("sn", ri != null ? ri.sn : "");
            json.put("userId", ri != null ? ri.userId : "");
            json.put("channel", ri != null ? ri.channel : -1);
            reportStats(ec, slotKey, SCENE_VERIFY, STAGE_START, "");
            NetRequestClient client = new NetRequestClient();
            // verify builds its request with RequestFactory.createPost, while requestScore sends
            // the same kind of JSON string through createBodyPost.
            client.newCall(RequestFactory.createPost(uri, json.toString()))
                    .enqueue(new NetCallback() {
                        @Override
                        public void onFailure(NetRequest request, NetErrorInfo errorInfo) {
                            // On a network failure the callback gets false through the same
                            // ThreadUtil route as a reply, and the error stage is reported right
                            // after the post is queued.
                            ThreadUtil.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    callback.onVerify(false);
                                }
                            });
                            reportStats(ec, slotKey, SCENE_VERIFY, STAGE_ERROR, "");
                        }

                        @Override
                        public void onResponse(NetResponse response) {
                            // The body is parsed on the network callback's thread before the post,
                            // so only the boolean is handed to the runnable.
                            final boolean height = parseVerifyResult(response);
                            ThreadUtil.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    callback.onVerify(height);
                                }
                            });
                            // The result stage carries "1" when the check passed and "0"
                            // otherwise.
                            reportStats(ec, slotKey, SCENE_VERIFY, STAGE_RESULT, height ? "1" : "0");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onVerify(true);
        }
    }

    /**
     * Returns true only for a successful response whose body is JSON with status 0 and a data
     * object with luckyCount above zero. For example, {"status":0,"data":{"luckyCount":2}} gives
     * true, while luckyCount 0, a missing data object or status 1 gives false.
     */
    private static boolean parseVerifyResult(@NonNull NetResponse response) {
        if (!response.isSuccessful()) {
            return false;
        }
        String body = null;
        try {
            // A read failure leaves body null, which the emptiness check below turns into false.
            body = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (StringUtils2.isEmpty(body)) {
            return false;
        }
        LogUtil.log("Noah-Core", TAG, body);
        boolean height = false;
        try {
            JSONObject jsonObject = new JSONObject(body);
            int status = jsonObject.optInt("status", -1);
            if (status == 0) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    int count = data.optInt("luckyCount", -1);
                    height = count > 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * 请求打分接口
     */
    public static void requestScore(@NonNull final String slotKey, @Nullable RequestInfo ri, @NonNull final EngineContext ec, @NonNull final ScoreCallback callback) {
        String imei = getImei(ec, ri);
        // The score URL is looked up per slot like the verify URL, with its own key and default.
        String uri = ec.getConfig().getStringInGroup(slotKey, "hc_itact_score_url", ServerConfig.ConfigDefaults.CREDIT_RECEIVE_URL);
        String activityId = ec.getConfig().getStringInGroup(slotKey, "hc_itact_activity", ServerConfig.ConfigDefaults.DRAW_ACTIVITY_JSON);
        String actId = "1";
        try {
            JSONObject jsonObject = new JSONObject(activityId);
            actId = jsonObject.optString("act_id", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject json = new JSONObject();
        try {
            json.put("imei", imei);
            json.put("platform", "an");
            json.put("activityId", actId);
            json.put("sn", ri != null ? ri.sn : "");
            json.put("userId", ri != null ? ri.userId : "");
            json.put("channel", ri != null ? ri.channel : -1);
            reportStats(ec, slotKey, SCENE_SCORE, STAGE_START, "");
            NetRequestClient client = new NetRequestClient();
            client.newCall(RequestFactory.createBodyPost(uri, json.toString()))
                    .enqueue(new NetCallback() {
                        @Override
                        public void onFailure(NetRequest request, NetErrorInfo errorInfo) {
                            ThreadUtil.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    // A failure is reported as (false, -1.0), the same pair the
                                    // parser returns for a bad reply.
                                    callback.onScore(false, -1.0F);
                                }
                            });
                            reportStats(ec, slotKey, SCENE_SCORE, STAGE_ERROR, "");

                        }

                        @Override
                        public void onResponse(final NetResponse response) {
                            // Unlike verify, the body is read and parsed inside the posted
                            // runnable, so the response is consumed on ThreadUtil's target 2
                            // rather than on the network thread.
                            ThreadUtil.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    Pair<Boolean, Float> result = parseScoreResult(response);
                                    callback.onScore(result.first, result.second);
                                }
                            });
                            // The result stage is reported without the score and before the posted
                            // parse runs, so it is logged even when parsing later yields failure.
                            reportStats(ec, slotKey, SCENE_SCORE, STAGE_RESULT, "");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onScore(false, -1.0F);
        }
    }

    /**
     * Success needs a successful response, a non-empty JSON body and status 0; then data is read
     * as an int and returned as a float. For example, {"status":0,"data":30} gives (true, 30.0),
     * and status 1, an unreadable body or an HTTP failure gives (false, -1.0). A missing data
     * field still counts as success, with -1.0.
     */
    private static Pair<Boolean, Float> parseScoreResult(@NonNull NetResponse response) {
        if (!response.isSuccessful()) {
            return new Pair<>(false, -1.0F);
        }
        String body = null;
        try {
            body = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (StringUtils2.isEmpty(body)) {
            return new Pair<>(false, -1.0F);
        }
        try {
            JSONObject json = new JSONObject(body);
            int status = json.optInt("status", -1);
            if (status != 0) {
                return new Pair<>(false, -1.0F);
            }
            // data 为积分数目
            int score = json.optInt("data", -1);
            return new Pair<>(true, (float)score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Pair<>(false, -1.0F);
    }

    /**
     * Each missing key falls back to its built-in default; if the JSON fails to parse, both title
     * and url stay null.
     */
    public static InteractConfig getActivityConfig(String slotKey, EngineContext ec) {
        String activityId = ec.getConfig().getStringInGroup(slotKey, "hc_itact_activity", ServerConfig.ConfigDefaults.DRAW_ACTIVITY_JSON);
        InteractConfig config = new InteractConfig();
        try {
            JSONObject jsonObject = new JSONObject(activityId);
            config.title = jsonObject.optString("title", "幸运大抽奖");
            config.url = jsonObject.optString("page_url", "https://score.example/u/score/draw");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Both requests send their stats through this single call to AdStatsReporter.reportInctAd.
     */
    public static void reportStats(EngineContext ec, String slotKey, String scene, String stage, String result) {
        AdStatsReporter.reportInctAd(ec, slotKey, scene, stage, result);
    }
}
