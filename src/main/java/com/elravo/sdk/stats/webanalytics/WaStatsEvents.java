/*
 * Builds hcfetch stats events for ad fetch, verification and node steps, and enqueues them on the
 * engine's WA business stats manager. Each populated report method captures its arguments and
 * posts the event work to thread 4 through ThreadUtil, so callers return before the event is
 * built. buildAdParams is shared with the task classes to attach an ad's id, creative type and app
 * name.
 */
package com.elravo.sdk.stats.webanalytics;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.fetchad.FetchAdNode;
import com.elravo.sdk.common.model.StatsEvent;
import com.elravo.sdk.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

public class WaStatsEvents {

    public static final String START = "start";

    public static final String LOADED = "loaded";

    public static final String ERROR = "error";

    public static void reportAdStatus(AdRequestTask task, AdnAdapter adapter, int status) {
    }

    public static void reportAdAction(final AdRequestTask task, final String adAction, final AdnAdapter adapter) {
    }

    public static void reportBidLoad(AdRequestTask task, AdnInfo adnInfo, long cptB, long clkB, long iurlB, int imgSize, boolean adSize, AdnAdapter requestAdapter) {
    }

    public static void reportBidResult(AdRequestTask task, AdnInfo adnInfo, long time1, long time2, long time3, long time4, double ecpm, int maxImgSize, AdnAdapter requestAdapter) {
    }

    public static void reportAdError(AdRequestTask task, AdnAdapter adapter, int errorCode) {
    }

    /**
     * Reports a fetch result under hcfetch/exc_fetch with state, order, cost, item count and
     * price. With no adapter the event is built from the task alone and the price stays -1, sent
     * as the string -1.0.
     */
    public static void reportFetchResult(final AdRequestTask task, final String adAction, final int order, final AdnAdapter adapter, final long time1, final int fetchCount) {
        ThreadUtil.post(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent event = null;
                double ecpm = -1;
                if (adapter != null) {
                    ecpm = adapter.getAdnProduct().getPrice();
                    event = AdStatsReporter.buildAdEventBase(adapter, "hcfetch", "exc_fetch");
                } else {
                    event = new StatsEvent("hcfetch", "exc_fetch", task);
                }
                event.put("state", adAction);
                event.put("fr", order);
                event.put("cost", time1);
                event.put("items", fetchCount);
                event.put("price", String.valueOf(ecpm));
                task.getAdEngine().getWaBusStats().enqueue(event);
            }
        });
    }

    /**
     * Reports a verify outcome, sending state 1 for true and 0 for false; a null adapter falls
     * back to a task-only event.
     */
    public static void reportVerify(final AdRequestTask task, final AdnAdapter adapter, final boolean adAction) {
        ThreadUtil.post(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent event = null;
                if (adapter != null) {
                    event = AdStatsReporter.buildAdEventBase(adapter, "hcfetch", "verify");
                } else {
                    event = new StatsEvent("hcfetch", "verify", task);
                }
                event.put("state", adAction ? "1" : "0");
                task.getAdEngine().getWaBusStats().enqueue(event);
            }
        });
    }


    /**
     * Reports a node fetch with the node's fetch type as items and its node type as priority. node
     * must be non-null, because it is dereferenced on the worker thread.
     */
    public static void reportNodeFetch(final AdRequestTask task, final String adAction, final FetchAdNode node) {
        ThreadUtil.post(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent event = new StatsEvent("hcfetch", "node_fetch", task);
                event.put("state", adAction);
                event.put("items", node.getFetchType());
                event.put("priority", node.getNodeType());
                task.getAdEngine().getWaBusStats().enqueue(event);
            }
        });
    }

    /**
     * Reports a node_tgc event built from the adapter's base fields, with nothing else added.
     */
    public static void reportNodeTgc(final AdRequestTask task, final AdnAdapter adapter) {
        ThreadUtil.post(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent event = AdStatsReporter.buildAdEventBase(adapter, "hcfetch", "node_tgc");
                task.getAdEngine().getWaBusStats().enqueue(event);
            }
        });
    }

    /**
     * Returns a new map with ad_id, creative_type and app_name, or null for a null adapter.
     * DownloadStatsTask and VideoStatsTask skip a null result and drop empty values before
     * copying.
     */
    public static Map<String, String> buildAdParams(AdnAdapter adapter) {
        if (adapter == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("ad_id", adapter.getAdnProduct().getAdId());
        // The int creative type becomes a decimal string, so this entry is never empty even when
        // ad_id or app_name is.
        map.put("creative_type", String.valueOf(adapter.getAdnProduct().getCreativeType()));
        map.put("app_name", adapter.getAdnInfo().getAppName());
        return map;
    }

}
