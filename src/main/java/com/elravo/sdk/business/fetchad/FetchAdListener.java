/*
 * Callback for a fetch result: loaded adapters with the product that loaded them, or the error
 * that ended it.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;

import java.util.List;

public interface FetchAdListener {

    void onLoaded(AdRequestTask engine, AdnProduct adn, List<AdnAdapter> ads);

    void onFailed(AdRequestTask engine, AdnProduct adn, AdError error);
}
