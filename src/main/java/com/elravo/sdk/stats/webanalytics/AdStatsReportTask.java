/*
 * Captures the outcome of an ad fetch and, when run, turns it into a receive event enqueued on the
 * HC business stats manager. The constructor only stores its arguments. run reads product details
 * from the adapter and hands them, with the stored timings, price and count, to the receive-event
 * builder. It then overlays the extra entries.
 */
package com.elravo.sdk.stats.webanalytics;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.common.model.StatsEvent;
import com.elravo.sdk.util.StringUtils2;

import java.util.Map;

final class AdStatsReportTask implements Runnable {

    final AdnAdapter adapter;
    final AdRequestTask task;

    final AdnInfo adnInfo;

    final long time1;

    final long time2;

    final long time3;

    final long time4;

    final double price;

    final int count;

    final Map extras;

    AdStatsReportTask(AdnAdapter adapter, AdRequestTask task, AdnInfo adnInfo, long time1, long time2, long time3, long time4, double price, int count, Map extras) {
        this.adapter = adapter;
        this.task = task;
        this.adnInfo = adnInfo;
        this.time1 = time1;
        this.time2 = time2;
        this.time3 = time3;
        this.time4 = time4;
        this.price = price;
        this.count = count;
        this.extras = extras;
    }

    @Override
    public void run() {
        // With no adapter the name and id become null and the numeric fields below become -1, so
        // the event is still built and sent.
        String adnName = adapter == null ? null : adapter.getAdnProduct().getAdnName();

        String adId = adapter == null ? null : adapter.getAdnProduct().getAdId();

        int sspId = adapter == null ? -1 : adapter.getAdnProduct().getSspId();

        long cacheDuration = adapter == null ? -1 : adapter.getAdCacheValidityPeriod();

        int creativeType = adapter == null ? -1 : adapter.getAdnProduct().getCreativeType();

        StatsEvent event = AdStatsReporter.buildFetchAdReceiveEvent(task, adnInfo, time1, time2, time3, time4, price, adnName, adId, count, sspId, cacheDuration, creativeType);
        // Extras is a raw map whose values are cast to String, so a non-String value throws
        // ClassCastException here. Entries with empty values are skipped, and an extra key that
        // the builder already set is overwritten.
        if (extras != null) {
            for (Object key : extras.entrySet()) {
                if (StringUtils2.isNotEmpty((String) ((Map.Entry) key).getValue())) {
                    event.put((String) ((Map.Entry) key).getKey(), (String) ((Map.Entry) key).getValue());
                }
            }
        }
        task.getAdEngine().getHcBusStats().enqueue(event);
    }
}
