/*
 * Keeps a list of ADN products and answers price queries over the ones that already hold an
 * adapter. getMaxPrice and pollBestAdapters both scan for the highest price among those products,
 * and pollBestAdapters also removes that product so repeated calls walk down the prices.
 * cacheAdsAbove moves every product at or above a price into the shared AdCache, loading products
 * without an adapter first when they can fill at once. The cancelled flag is only stored and
 * reported here; none of these methods check it.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;

import java.util.ArrayList;
import java.util.List;

public class AdnPriorityQueue implements AdnNodeInfo {

    /**
     * Set by cancel and read by callers through isCancelled; getMaxPrice, pollBestAdapters and
     * cacheAdsAbove go on working after it is set.
     */
    private boolean cancelled;

    /**
     * The list given to the constructor is kept as is, so pollBestAdapters removing the winner
     * also shrinks the caller's list.
     */
    private List<AdnProduct> adnProducts;

    private AdCache adCache = AdCache.getInstance();

    public AdnPriorityQueue(List<AdnProduct> adnProducts) {
        this.adnProducts = adnProducts;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public double getMaxPrice() {
        // Products without an adapter are skipped, so -1 comes back when none has one; e.g. prices
        // 5 (no adapter) and 3 (adapter) give 3.
        double maxPrice = -1D;
        for (AdnProduct adnProdcut : adnProducts) {
            if (adnProdcut.getAdAdapter() != null) {
                double price = adnProdcut.getPrice();
                if (price > maxPrice) {
                    maxPrice = price;
                }
            }
        }
        return maxPrice;
    }

    @Override
    public List<AdnAdapter> pollBestAdapters() {
        double maxPrice = -1d;
        AdnProduct best = null;
        for (AdnProduct adnProdcut : adnProducts) {
            if (adnProdcut.getAdAdapter() != null) {
                double price = adnProdcut.getPrice();
                // Strict comparison keeps the earliest product in list order when two prices tie.
                if (price > maxPrice) {
                    maxPrice = price;
                    best = adnProdcut;
                }
            }
        }
        // null, not an empty list, tells the caller no loaded product was left.
        if (best != null) {
            List<AdnAdapter> list = new ArrayList<>();
            if (best.getAdAdapter() != null) {
                list.add(best.getAdAdapter());
            }
            // Removing the winner makes the next call return the next-highest loaded product.
            adnProducts.remove(best);
            return list;
        }
        return null;
    }

    @Override
    public void cacheAdsAbove(double minPrice) {
        for (AdnProduct adnProduct : adnProducts) {
            // The bound is inclusive: a product priced exactly minPrice is cached too.
            if (adnProduct.getPrice() >= minPrice) {
                AdnAdapter adapter = adnProduct.getAdAdapter();
                if (adapter != null) {
                    adCache.addAd(adapter);
                } else if (adnProduct.canFillAdAtOnce()) {
                    adnProduct.loadAd(new FetchAdListener() {
                        @Override
                        public void onLoaded(AdRequestTask task, AdnProduct product, List<AdnAdapter> adnAdapters) {
                            // Reads the adapter from the captured loop product rather than the
                            // callback's product argument; a failed load caches nothing.
                            AdnAdapter adapter = adnProduct.getAdAdapter();
                            if (adapter != null) {
                                adCache.addAd(adapter);
                            }
                        }

                        @Override
                        public void onFailed(AdRequestTask task, AdnProduct product, AdError adError) {
                            // ignore
                        }
                    });
                }
            }
        }
    }
}
