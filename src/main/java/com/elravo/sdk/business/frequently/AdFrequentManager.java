/*
 * Decides whether an ADN product may be requested, based on how often its placement was recently
 * shown or requested and how long ago it was last shown. Counts and the last-show time come from
 * UserActionManager, and limits come from the product's AdnInfo. A per-ADN frequent_open switch in
 * the server config can turn checkFrequency off. The three checks run in a fixed order, and the
 * first one that fails decides the error returned.
 */
package com.elravo.sdk.business.frequently;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnProduct;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.dao.UserActionManager;
import com.elravo.sdk.util.LogUtil;

public class AdFrequentManager {
    private static final String LOG_TAG = "AdFrequentManager";

    private AdFrequentManager() {
    }

    /**
     * The holder class creates the single instance lazily and thread-safely on the first
     * getInstance call, by the JVM's class initialization rules.
     */
    static class SingletonHolder {
        static AdFrequentManager INSTANCE = new AdFrequentManager();
    }

    public static AdFrequentManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public AdError checkFrequency(AdnProduct adnProduct, AdRequestTask taskId) {
        // A null product is passed through as SUCCESS.
        if (adnProduct == null) {
            return AdError.SUCCESS;
        }

        ServerConfig serverConfig = taskId.getAdEngine().getConfig();
        // frequent_open is looked up by SDK name and ADN id and defaults to 1, so limits apply
        // unless they are turned off for that ADN.
        boolean isOpenFrequency = serverConfig.getIntByAdn(
                adnProduct.getAdnInfo().getSdkName(), adnProduct.getAdnInfo().getAdnId(),
                "frequent_open", 1) == 1;
        boolean isClose = !isOpenFrequency;

        // When enabled, show count is checked before send count and interval, so a product that is
        // over several limits reports ADN_FREQUENT_SHOW_COUNT.
        if (isClose) {
            return AdError.SUCCESS;
        } else {
            // 以下三个其中任何一个条件不满足，则本次请求不应发出去
            if (!checkShowLimit(adnProduct, taskId)) {
                return AdError.ADN_FREQUENT_SHOW_COUNT;
            }
            if (!checkSendLimit(adnProduct, taskId)) {
                return AdError.ADN_FREQUENT_SEND_COUNT;
            }
            if (!checkShowInterval(adnProduct, taskId)) {
                return AdError.ADN_FREQUENT_SHOW_INTERVAL;
            }
            return AdError.SUCCESS;
        }
    }


    /**
     * Runs the same three checks as checkFrequency but without the null check or the frequent_open
     * switch, returning only whether all of them passed.
     */
    public boolean isAllowed(AdnProduct adnProduct, AdRequestTask taskId) {
        // 以下三个其中任何一个条件不满足，则本次请求不应发出去
        return checkShowLimit(adnProduct, taskId) && checkSendLimit(adnProduct, taskId)
                && checkShowInterval(adnProduct, taskId);
    }

	/*
     * 判断展现次数控制
	 */

    public boolean checkShowLimit(AdnProduct adnProduct, AdRequestTask taskId) {
        //超过展现限制就不能展现
        long showLimitHour = adnProduct.getAdnInfo().getImpressionLimitHourly();
        // A negative limit means no limit; when both hourly and daily limits are negative, no
        // counts are read.
        long showLimitDay = adnProduct.getAdnInfo().getImpressionLimitDaily();
        boolean hasShowLimit = showLimitHour >= 0 || showLimitDay >= 0;
        if (!hasShowLimit) {
            return true;
        }
        int[] showCount = UserActionManager.getInstance().countActions(
                "ad_show",
                adnProduct.getAdnInfo().getPlacementId(),
                new long[]{3600000L, 86400000L});
        // Counts are read for the ad_show key and this placement id, one per window in the order
        // passed: the last hour (3600000 ms), then the last day (86400000 ms).
        int hour = showCount[0];
        int day = showCount[1];

        LogUtil.log("Noah-Core", taskId.getSessionId(), taskId.getSlotKey(), LOG_TAG,
                "show hour : " + hour + "/" + showLimitHour
                        + "day : " + day + "/" + showLimitDay
                        + " adnId = " + adnProduct.getAdnInfo().getAdnId()
                        + " pid = " + adnProduct.getAdnInfo().getPlacementId()
        );

        //需要使用小时和天的限制次数
        boolean withinHour = showLimitHour < 0 || hour < showLimitHour;
        // The comparison is strict. With an hourly limit of 3 and 3 shows in the last hour,
        // withinHour is false and the product is blocked.
        boolean withinDay = showLimitDay < 0 || day < showLimitDay;
        return withinHour && withinDay;

    }

	/*
     * 判断请求次数控制
	 */

    public boolean checkSendLimit(AdnProduct adnProduct, AdRequestTask taskId) {
        //超过请求限制不能请求
        long sendLimitHour = adnProduct.getAdnInfo().getRequestLimitHourly();
        // Same scheme as checkShowLimit, but the counts are read for ad_send.
        long sendLimitDay = adnProduct.getAdnInfo().getRequestLimitDaily();
        boolean hasSendLimit = sendLimitHour >= 0 || sendLimitDay >= 0;
        if (!hasSendLimit) {
            return true;
        }

        int[] sendCount = UserActionManager.getInstance().countActions(
                "ad_send",
                adnProduct.getAdnInfo().getPlacementId(),
                new long[]{3600000L, 86400000L});

        int hour = sendCount[0];
        int day = sendCount[1];

        LogUtil.log("Noah-Core", taskId.getSessionId(), taskId.getSlotKey(), LOG_TAG,
                "send hour : " + hour + "/" + sendLimitHour
                        + "day : " + day + "/" + sendLimitDay
                        + " adnId = " + adnProduct.getAdnInfo().getAdnId()
                        + " pid = " + adnProduct.getAdnInfo().getPlacementId()
        );

        // For example, an hourly limit of -1, a daily limit of 10 and 9 sends today: withinHour is
        // true because the limit is negative, 9 < 10, so the request is allowed.
        boolean withinHour = sendLimitHour < 0 || hour < sendLimitHour;
        boolean withinDay = sendLimitDay < 0 || day < sendLimitDay;
        return withinHour && withinDay;

    }

	/*
     * 展现间隔控制，负数表示不做此限制
	 */

    public boolean checkShowInterval(AdnProduct adnProduct, AdRequestTask taskId) {
        //上次展现时间距离当前时间需要不小于间隔时间
        long showInterval = adnProduct.getAdnInfo().getImpressionPeriod();
        // The interval is compared with a difference of System.currentTimeMillis values, so it is
        // in milliseconds.
        if (showInterval < 0) {
            return true;
        }

        long lastShowTime = UserActionManager.getInstance().getLastActionTime(adnProduct.getAdnInfo().getPlacementId());

        LogUtil.log("Noah-Core", taskId.getSessionId(), taskId.getSlotKey(), LOG_TAG,
                "showInterval = " + showInterval
                        + " lastShowTime = " + lastShowTime
                        + " interval = " + (System.currentTimeMillis() - lastShowTime)
                        + " adnId = " + adnProduct.getAdnInfo().getAdnId()
                        + " pid = " + adnProduct.getAdnInfo().getPlacementId()
        );

        // Blocked while the time since the last show is under the interval. With an interval of
        // 60000 and a show 30000 ms ago, 30000 < 60000, so this returns false.
        boolean withinInterval = System.currentTimeMillis() - lastShowTime < showInterval;
        return !withinInterval;
    }
}
