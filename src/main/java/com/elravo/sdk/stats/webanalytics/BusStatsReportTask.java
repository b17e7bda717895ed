/*
 * Reports an ad-request send event. run builds it from the stored task, network info, timings,
 * count and flag, adds the non-empty extra entries, and enqueues it on the HC business stats
 * manager. All fields are set once in the constructor and read only in run.
 */
package com.elravo.sdk.stats.webanalytics;

import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.common.model.StatsEvent;
import com.elravo.sdk.util.StringUtils2;

import java.util.Map;

/**
 * 上报SDK请求广告相关数据
 */
final class BusStatsReportTask implements Runnable {

    final AdRequestTask task;

    final AdnInfo adnInfo;

    final long time1;

    final long time2;

    final long time3;

    final int count;

    final boolean flag;

    final Map extras;

    BusStatsReportTask(AdRequestTask task, AdnInfo adnInfo, long time1, long time2, long time3, int count, boolean flag, Map extras) {
        this.task = task;
        this.adnInfo = adnInfo;
        this.time1 = time1;
        this.time2 = time2;
        this.time3 = time3;
        this.count = count;
        this.flag = flag;
        this.extras = extras;
    }

    @Override
    public void run() {
        StatsEvent event = AdStatsReporter.buildFetchAdSendEvent(task, adnInfo, time1, time2, time3, count, flag);
        // Extra values are cast to String, so each must be a String. Empty ones are dropped, and
        // keys matching builder fields overwrite those fields.
        if (extras != null) { // 扩展参数
            for (Object key : extras.entrySet()) {
                if (StringUtils2.isNotEmpty((String) ((Map.Entry) key).getValue())) {
                    event.put((String) ((Map.Entry) key).getKey(), (String) ((Map.Entry) key).getValue());
                }
            }
        }

        task.getAdEngine().getHcBusStats().enqueue(event);
    }
}
