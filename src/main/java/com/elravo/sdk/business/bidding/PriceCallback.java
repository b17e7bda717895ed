package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.AdnProduct;

/**
 * A source's price is known (or it failed or timed out: its price info is then null).
 */
public interface PriceCallback {

    void onPriceResult(AdnProduct adn);
}
