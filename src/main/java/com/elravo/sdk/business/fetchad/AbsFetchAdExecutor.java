/*
 * Base class for fetch executors. It holds the task and its result listener, arms a timeout,
 * checks the mediation config, and sends a single result. Subclasses implement execute, should
 * call startTimeout, and report through notifySuccess or notifyFailure. Both of those cancel the
 * timer and clear the listener, so only the first outcome reaches the listener. When the timer
 * fires, it marks the executor timed out and fails it with AdError.TIMEOUT.
 */
package com.elravo.sdk.business.fetchad;

import android.os.SystemClock;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.constant.SdkConstants;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.List;

import org.json.JSONArray;

public abstract class AbsFetchAdExecutor implements FetchAdDispatcher {

    public static final String TAG = "AbsFetchAdExcuter";

    /**
     * 当前AdnAdTask
     */
    protected AdRequestTask adTask;
    protected AdRequestParams listener;

    /**
     * volatile so the flag set by the posted timeout runnable can be seen from other threads.
     */
    protected volatile boolean timedOut;
    protected Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            onTimeout();
        }
    };

    public AbsFetchAdExecutor(AdRequestTask adTask, AdRequestParams listener) {
        this.adTask = adTask;
        this.listener = listener;
    }

    protected void startTimeout() {
        long timeout;
        long sdkTimeout = adTask.getRequestInfo().sdkTaskTimeOut;

        // Used as given (default 60000 ms) only when the request's own timeout is not positive
        // after subtracting the time already spent.
        timeout = adTask.getAdEngine().getConfig().getLong(adTask.getSlotKey(), "fetch_ad_timeout", 60000L);
        long taskPreTime = SystemClock.uptimeMillis() - adTask.getStartTime();
        // Clamped at zero so that elapsed time is never negative.
        if (taskPreTime <= 0) {
            //防止负数
            taskPreTime = 0;
        }

        long sdkTimeOut = sdkTimeout - taskPreTime;
        int correctValue = adTask.getAdEngine().getConfig().getInt(adTask.getSlotKey(), "corrected_value", 96);
        if (sdkTimeOut > 0) {
            // Example: sdkTaskTimeOut 3000, 200 ms already spent, corrected_value 96. Then (3000 -
            // 200) * 96 / 100 = 2688 ms.
            timeout = sdkTimeOut * correctValue / 100;
        }
        LogUtil.logTask("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "taskPreTime: " + taskPreTime + " timeout: " + timeout + " corrcted value: " + correctValue);
        // Posted to ThreadUtil with id 2; cancelTimeout removes it through the same runnable.
        ThreadUtil.postDelayed(2, timeoutTask, timeout);
    }

    protected void cancelTimeout() {
        ThreadUtil.removeRunnable(timeoutTask);
    }

    protected void onTimeout() {
        // If a result was already delivered, the listener is null, so only the event below goes
        // out.
        notifyFailure(AdError.TIMEOUT);
        adTask.dispatchEvent("fetchTimeout", null);
    }

    protected boolean isTimedOut() {
        return timedOut;
    }

    /**
     * Checks run in order and stop at the first failure: a null or empty config returns 10015, a
     * slot type of 0 or less returns 10016, a type that does not match the task's ad type returns
     * 10017, and otherwise 200 is returned.
     */
    protected int checkMediationConfig(JSONArray config, ServerConfig serverConfig) {
        if (config == null || config.length() <= 0) {
            return 10015;
        }

        LogUtil.logTask("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "get config", "mediation size:" + config.length());

        int adtype = serverConfig.getIntByName(adTask.getSlotKey());
        if (adtype <= 0) {
            LogUtil.logTask("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "config ad type error", "ad type:" + adtype);
            return 10016;
        }

        if (!(SdkConstants.isSourceMatch(adTask.getAdType(), adtype))) {
            LogUtil.logTask("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "request ad is not match config, please check", "caller type:" + adTask.getAdType(), "config type = " + adtype);
            return 10017;
        }
        return 200;
    }

    public abstract void execute();


    public static final String ADN_NODE_TYPE_KEY = "adn_node_type";
    public static final String PRIORITY_KEY = "priority";
    public static final String ADNS_KEY = "adns";

    protected final void notifySuccess(List<AdnAdapter> adn) {
        // The timer is cancelled first so it cannot report a timeout after a success.
        cancelTimeout();
        if (listener != null) {
            listener.onFetchSuccess(adTask, adn);
        }
        listener = null;
    }

    protected final void notifyFailure(AdError adError) {
        cancelTimeout();
        if (listener != null) {
            listener.onFetchFailure(adTask, adError);
        }
        listener = null;
    }
}
