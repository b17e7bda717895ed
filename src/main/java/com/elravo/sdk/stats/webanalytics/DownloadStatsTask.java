/*
 * Turns a numeric download event code into a named download stats event and enqueues it on the HC
 * business stats manager. run maps the code to a name, builds the event under the download
 * category, copies in the adapter's non-empty ad parameters, and sends it.
 */
package com.elravo.sdk.stats.webanalytics;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.common.model.StatsEvent;
import com.elravo.sdk.util.StringUtils2;

import java.util.Map;

final class DownloadStatsTask implements Runnable {

    final int downloadEvent;

    final AdnAdapter adapter;

    final AdRequestTask task;

    DownloadStatsTask(final int downloadEvent, AdnAdapter tempAdapter, AdRequestTask tempTask) {
        this.downloadEvent = downloadEvent;
        adapter = tempAdapter;
        task = tempTask;
    }

    @Override
    public void run() {
        String eventName;
        // Only codes 5, 6 and 7 have names; any other code returns here, so nothing is built or
        // reported.
        switch (downloadEvent) {
            case 5:
                eventName = "download_start";
                break;
            case 6:
                eventName = "download_fail";
                break;
            case 7:
                eventName = "download_success";
                break;
            default:
                return;
        }
        StatsEvent event = AdStatsReporter.buildAdEvent("download", eventName, adapter, downloadEvent);
        Map<String, String> params = WaStatsEvents.buildAdParams(adapter);
        // Params is null when the adapter is null, and the event then goes out with the builder's
        // fields alone.
        if (params != null) {
            for (Object key : params.entrySet()) {
                if (StringUtils2.isNotEmpty(((Map.Entry<String, String>) key).getValue())) {
                    event.put(((Map.Entry<String, String>) key).getKey(), ((Map.Entry<String, String>) key).getValue());
                }
            }
        }
        task.getAdEngine().getHcBusStats().enqueue(event);
    }
}
