/*
 * Reports an ad-use event on a background runnable: run builds the ad's parameter map from the
 * adapter, passes it with the event name to the use-ad event builder, and enqueues the result on
 * the engine's HC business stats manager.
 */
package com.elravo.sdk.stats.webanalytics;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.common.model.StatsEvent;

import java.util.Map;

final class AdInfoStatsTask implements Runnable {

    final AdnAdapter adapter;
    final String eventName;
    final AdRequestTask task;

    AdInfoStatsTask(AdnAdapter tempAdapter, String tempEventName, AdRequestTask tempTask) {
        adapter = tempAdapter;
        eventName = tempEventName;
        task = tempTask;
    }

    @Override
    public void run() {
        // Null when the adapter is null, and the builder then receives no parameter map.
        Map<String, String> params = WaStatsEvents.buildAdParams(adapter);
        StatsEvent statsEvent = AdStatsReporter.buildUseAdEvent(eventName, adapter, params);
        task.getAdEngine().getHcBusStats().enqueue(statsEvent);
    }
}
