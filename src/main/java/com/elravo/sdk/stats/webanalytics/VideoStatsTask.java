/*
 * Maps a numeric video event code to a named video stats event, tags it, adds the adapter's ad
 * parameters and enqueues it on the HC business stats manager. run drops codes without a name
 * before any event is built.
 */
package com.elravo.sdk.stats.webanalytics;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.common.model.StatsEvent;
import com.elravo.sdk.util.StringUtils2;

import java.util.Map;

final class VideoStatsTask implements Runnable {

    final int videoEvent;

    final AdnAdapter adapter;

    final AdRequestTask task;

    VideoStatsTask(final int videoEvent, AdnAdapter tempAdapter, AdRequestTask tempTask) {
        this.videoEvent = videoEvent;
        adapter = tempAdapter;
        task = tempTask;
    }

    @Override
    public void run() {

        String eventName;
        // Only 1, 4, 8 and 9 are mapped. For example, code 4 yields video_finish, while code 2
        // returns without reporting.
        switch (videoEvent) {
            case 1:
                eventName = "video_start";
                break;
            case 4:
                eventName = "video_finish";
                break;
            case 8:
                eventName = "video_pause";
                break;
            case 9:
                eventName = "video_resume";
                break;
            default:
                return;
        }
        StatsEvent event = AdStatsReporter.buildAdEvent("video", eventName, adapter, videoEvent);
        // Set on every video event before the ad parameters are merged; none of the three keys
        // from buildAdParams collides with it.
        event.put("video_start_type", "1");
        Map<String, String> params = WaStatsEvents.buildAdParams(adapter);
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
