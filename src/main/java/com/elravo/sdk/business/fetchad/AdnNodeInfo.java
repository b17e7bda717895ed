package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;

import java.util.List;

/**
 * What a fetch node holds of its sources: their best price and adapters, and whether the node is
 * done.
 */
public interface AdnNodeInfo {

    boolean isCancelled();

    void cancel();

    double getMaxPrice();

    List<AdnAdapter> pollBestAdapters();

    /**
     * Keeps the ads priced at least minPrice in AdCache for later requests.
     */
    void cacheAdsAbove(double minPrice);
}
