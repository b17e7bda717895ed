/*
 * Builds and sends one tracking event under a fixed page id: callers chain setActionId,
 * addCommonParams and addParam, then call report. Parameters gather in a map where a later put
 * replaces an earlier value for the same key, so call order decides which value wins.
 */
package com.norveza.ad;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerManager;
import com.norveza.ad.splash.SplashParams;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class AdSplashMonitorTracker {

    private final Map<String, String> params;
    private final TrackerManager.OtherEvent monitorEvent;
    /**
     * Used only for the debug log; stays empty unless setActionId is called.
     */
    private String actionId;

    public AdSplashMonitorTracker() {
        actionId = "";
        params = new HashMap<>();
        monitorEvent = new TrackerManager.OtherEvent();
        monitorEvent.setPageId("page_virtual_debug_ad_splash");
    }

    /**
     * Adds network type, the current time in milliseconds and the shared splash extras; the extras
     * overwrite any same-named keys added before.
     */
    public AdSplashMonitorTracker addCommonParams() {
        params.put("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.putAll(SplashParams.getInstance().getExtras());
        return this;
    }

    public AdSplashMonitorTracker setActionId(String actionId) {
        this.actionId = actionId;
        monitorEvent.setActionId(actionId);
        return this;
    }

    public AdSplashMonitorTracker addParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    /**
     * In debug builds the action id and every parameter are logged first; any exception during
     * logging or tracking is swallowed, with its stack trace printed only in debug.
     */
    public void report() {
        try {
            if (AppConfig.DEBUG) {
                AppLog.debug("AdSplashMonitorTracker", "pageId====" + monitorEvent.getPageId() + ",actionId=" + actionId + "====start");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    AppLog.debug("AdSplashMonitorTracker", "     params====key:" + entry.getKey() + ",   value:" + entry.getValue());
                }
                AppLog.debug("AdSplashMonitorTracker", "pageId====" + monitorEvent.getPageId() + ",actionId=" + actionId +  "====end");
            }
            monitorEvent.putAll(params);
            TrackerManager.getInstance().track(monitorEvent);
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }
}
