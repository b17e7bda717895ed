package com.elravo.sdk.business.monitor;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.EngineContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each ad a source delivers (slot, source, placement, title) to the business stats.
 */
public class AdMonitor {

    private static final AdMonitor INSTANCE = new AdMonitor();

    public static AdMonitor getInstance() {
        return INSTANCE;
    }

    public void recordAdReceive(EngineContext engine, AdnInfo adnInfo, AdnAdapter adapter) {
        if (engine == null || engine.getWaBusStats() == null || adnInfo == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("slot_key", adnInfo.getSlotKey());
        params.put("adn_id", String.valueOf(adnInfo.getAdnId()));
        params.put("placement_id", adnInfo.getPlacementId());
        if (adapter != null) {
            params.put("a_title", adapter.getAdnProduct().getTitle());
        }
        engine.getWaBusStats().trackEvent("ad_monitor", "ad_receive", params);
    }
}
