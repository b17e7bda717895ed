package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.AdnCreator;
import com.elravo.sdk.business.adn.AdnProduct;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;

import java.util.ArrayList;
import java.util.List;

/**
 * One bidding round: creates each source, asks it for its price and hands the ones that answered
 * to the callback once all have answered. It is also the task's server price fetcher: a source
 * priced by the server gets the price the mediation config gives it.
 */
public class BiddingRequestTask {

    private final AdRequestTask task;
    private final BiddingCallback callback;
    private final List<AdnInfo> adnConfigs;
    private final List<AdnProduct> bidResults = new ArrayList<>();
    private int pending;

    public BiddingRequestTask(AdRequestTask task, BiddingCallback callback, List<AdnInfo> adnConfigs) {
        this.task = task;
        this.callback = callback;
        this.adnConfigs = adnConfigs == null ? new ArrayList<AdnInfo>() : adnConfigs;
    }

    public void requestBids() {
        task.setPriceFetcher(this);
        synchronized (this) {
            pending = adnConfigs.size();
        }
        if (adnConfigs.isEmpty()) {
            callback.onBidFail();
            return;
        }
        for (AdnInfo info : adnConfigs) {
            AdnCreator.createAdnAsync(info, task, new AdnCreator.AdnCallback() {
                @Override
                public void onAdnCreated(AdnProduct adn) {
                    if (adn == null) {
                        onAnswered(null);
                        return;
                    }
                    adn.fetchPrice(new PriceCallback() {
                        @Override
                        public void onPriceResult(AdnProduct product) {
                            onAnswered(product);
                        }
                    });
                }
            });
        }
    }

    private void onAnswered(AdnProduct product) {
        List<AdnProduct> results;
        synchronized (this) {
            if (product != null && product.getPriceInfo() != null) {
                bidResults.add(product);
            }
            if (--pending > 0) {
                return;
            }
            results = new ArrayList<>(bidResults);
        }
        if (results.isEmpty()) {
            callback.onBidFail();
        } else {
            callback.startBidding(results);
        }
    }

    /**
     * The sources that have answered with a price so far.
     */
    public synchronized List<AdnProduct> getBidResults() {
        return new ArrayList<>(bidResults);
    }

    public void fetchPrice(AdnInfo adnInfo, PriceListener listener) {
        double price = adnInfo.getPrice();
        if (price >= 0) {
            listener.onPriceReceived(new PriceInfo(price, "", ""));
        } else {
            listener.onPriceFailed();
        }
    }
}
