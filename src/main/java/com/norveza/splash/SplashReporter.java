/*
 * Builds and sends page_splash feedback events through TrackerManager; reportEvent is the short
 * form that leaves out the ad code and the extra data.
 */
package com.norveza.splash;

import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 开屏相关的打点上报
 */
public class SplashReporter {

    /**
     * 上报事件
     */
    static void reportEvent(String launchType, int splashCode, String message) {
        // Empty adCode and extData make sendReport leave out the ad_code and ext_data params.
        // Callers here use code 0 for the daily limit, 1 for the interval and 2 for a missing top
        // activity.
        sendReport(launchType, "", "", splashCode, message);
    }

    /**
     * 发送上报请求
     * @param launchType 开屏类型
     * @param adCode 广告code
     * @param splashCode 开屏状态码
     * @param extData 扩展数据
     * @param message 描述
     */
    static void sendReport(String launchType, String adCode, String extData, int splashCode, String message) {
        final TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        // prepare() comes before the putParam calls in the chain, and the network type is read
        // when the report is sent.
        event.setPageId("page_splash")
                .setSpmCnt(TrackerIds.SPM_PAGE_SPLASH)
                .setActionId("page_splash_feedback")
                .prepare()
                .putParam("launch_type", launchType)
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("splash_code", String.valueOf(splashCode))
                .putParam("message", message);
        if (!TextUtils.isEmpty(adCode)) {
            event.putParam("ad_code", adCode);
        }
        if (!TextUtils.isEmpty(extData)) {
            event.putParam("ext_data", extData);
        }
        TrackerManager.getInstance().track(event);
    }
}
