package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.PriceInfo;

/**
 * Reply of a price fetcher for one source.
 */
public interface PriceListener {

    void onPriceReceived(PriceInfo priceInfo);

    void onPriceFailed();
}
