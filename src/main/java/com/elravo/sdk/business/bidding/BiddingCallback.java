package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.AdnProduct;

import java.util.List;

/**
 * Outcome of a bidding round's price requests.
 */
public interface BiddingCallback {

    /**
     * The sources that answered with a price.
     */
    void startBidding(List<AdnProduct> products);

    /**
     * No source answered with a price.
     */
    void onBidFail();
}
