/*
 * Shared base for the config fetchers: a subclass builds a request with buildRequest, which stamps
 * the backup-URL flag and an uptime start time into the request extras, and sends it with itself
 * as the NetCallback. onResponse and onFailure read those extras back, reduce the body to the
 * payload's data object, and route to the subclass's onFetchSuccess or onFetchFailed. They pass on
 * the backup flag so the subclass can decide whether to retry. The report helpers log the outcome
 * with the time elapsed since the stamped start.
 */
package com.elravo.sdk.business.config.server;

import android.os.SystemClock;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.common.net.request.NetCallback;
import com.elravo.sdk.common.net.request.NetErrorInfo;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetResponse;
import com.elravo.sdk.common.net.request.RequestFactory;
import com.elravo.sdk.stats.webanalytics.AdStatsReporter;
import com.elravo.sdk.util.Logger3;
import com.elravo.sdk.util.ResponseDecoder;
import com.elravo.sdk.util.StringUtils2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 拉取配置的类
 *
 */
public abstract class BaseFetchConfigManager implements NetCallback {
    public static final String APP_KEY_PARAM = "app_key";
    public static final String SLOT_KEY_PARAM = "slot_key";

    public static final String REQUEST_FAIL_MSG = "[request config fail]";
    public static final String PARSE_FAIL_MSG = "[parase config fail]";

    public static final String USE_BACKUP_URL_KEY = "use_backup_url";
    public static final String KEY_START_TIME = "key_start_time";
    public static final String KEY_NEED_DISPATCH = "key_need_dispatch";

    private static final String BASE_TAG = "BaseFetchConfigManager";

    /**
     * 引擎上下文
     */
    protected final EngineContext engine;

    /**
     * 构造函数
     *
     * @param engine 引擎上下文
     */
    public BaseFetchConfigManager(EngineContext engine) {
        this.engine = engine;
    }

    @Override
    public void onFailure(NetRequest request, NetErrorInfo error) {
        // A network error has no body to parse; the backup flag comes from the request extras, so
        // a failure on the primary URL passes false and lets the subclass retry.
        onFetchFailed(request, useBackupUrl(request), REQUEST_FAIL_MSG);
    }

    @Override
    public void onResponse(NetResponse response) {
        // Null stands for every rejection in parseResponse: non-200 status, unreadable or empty
        // body, bad JSON, a non-zero code, or no data object.
        JSONObject config = parseResponse(response);

        boolean useBackup = useBackupUrl(response.getRequest());

        if (config == null) {
            // 解析失败
            onFetchFailed(response.getRequest(), useBackup, PARSE_FAIL_MSG);
        } else {
            // 解析成功
            onFetchSuccess(response.getRequest(), config);
        }
    }

    protected abstract void onFetchSuccess(NetRequest request, JSONObject config);

    /**
     * tryBackup is true when the failed request had already used the backup URL.
     */
    protected abstract void onFetchFailed(NetRequest request, boolean tryBackup, String msg);

    protected void reportFetchFailure(NetRequest request, String msg, boolean useBackupUrl, boolean isForceFetch, boolean isAll) {
        Logger3.log(BASE_TAG, "request fail: " + msg);
        // The same report call is used for both outcomes, with -1 for failure and 1 for success;
        // elapsed time is in uptime milliseconds.
        AdStatsReporter.reportAdMediaDetail(engine, useBackupUrl, isForceFetch, isAll, -1, getElapsedTime(request));
    }

    protected void reportFetchSuccess(NetRequest request, boolean isForceFetch, boolean isAll) {
        AdStatsReporter.reportAdMediaDetail(engine, useBackupUrl(request), isForceFetch, isAll, 1, getElapsedTime(request));
    }

    private JSONObject parseResponse(NetResponse response) {
        // Any status other than 200 is treated as a parse failure without reading the body.
        if (response.getCode() != 200) {
            return null;
        }

        String body = null;
        try {
            // When RequestFactory.needDecode holds for this engine, the raw bytes go through
            // ResponseDecoder instead of being read as text.
            if (RequestFactory.needDecode(engine)) {
                body = ResponseDecoder.decode(response.body().bytes(), engine);
            } else {
                body = response.body().string();
            }
        } catch (IOException e) {
            // An IOException leaves body null, and the empty check below then turns it into a
            // parse failure.
            e.printStackTrace();
        }
        if (StringUtils2.isEmpty(body)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(body);

            // A body with no code field reads as -1 and is rejected like any non-zero code; only
            // code 0 with an object under data passes, e.g. {"code":0,"data":{...}} returns the
            // inner object.
            int errorCode = jsonObject.optInt("code", -1);

            if (errorCode != 0) {
                return null;
            }

            JSONObject data = jsonObject.optJSONObject("data");

            if (data == null) {
                return null;
            }

            return data;
        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }
    }

    private boolean useBackupUrl(NetRequest request) {
        Object ob = request.getExtras().get(USE_BACKUP_URL_KEY);

        // A missing key or any value other than Boolean true reads as the primary URL.
        return ob instanceof Boolean && ((Boolean) ob);
    }

    private long getElapsedTime(NetRequest request) {
        long startTime = -1;
        Object ob = request.getExtras().get(KEY_START_TIME);

        if (ob instanceof Long) {
            startTime = (Long) ob;
        }

        // If the start stamp is missing, startTime stays -1 and the result is the current uptime
        // plus 1 rather than a real duration.
        return SystemClock.uptimeMillis() - startTime;
    }

    /**
     * useBackupUrl and getElapsedTime read both extras back when the response or failure arrives,
     * so requests these managers send are built here.
     */
    protected NetRequest buildRequest(String url, boolean useBackup) {
        Map<String, Object> extra = new HashMap<>();
        extra.put(USE_BACKUP_URL_KEY, useBackup);
        extra.put(KEY_START_TIME, SystemClock.uptimeMillis());

        NetRequest request = RequestFactory.createRequest(engine, createRequestParams(), url, extra);

        return request;
    }

    /**
     * The default is an empty object; subclasses override it to add the common and key parameters.
     */
    protected JSONObject createRequestParams() {
        return new JSONObject();
    }
}
