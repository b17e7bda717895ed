package com.elravo.api;

import org.json.JSONObject;

/**
 * A media that drives the SDK's fetch itself (fetch types 3 and 4): it may give the slot's
 * mediation config, sets the time limits and floor prices, and hears each source's fetch and
 * bid outcome. Codes: fetch -1 start, 0 loaded, 6 failed; bid 0 won, 1 no bid, 3 outbid, 4
 * rejected.
 */
public interface ISdkDrivePolicy {

    JSONObject getProviderConfig();

    int getTaskMaxTime();

    boolean distributeAdnTimeout();

    int getAdnTimeout(int adnId, String placementId);

    int getAdnFloorPrice(int adnId, String placementId);

    void onFetchAdn(int code, int adnId, String placementId, String errorMsg, boolean timeout,
                    boolean ready, int price);

    void onBidResult(int code, int adnId, String placementId, boolean win, int price, boolean belowFloor);
}
