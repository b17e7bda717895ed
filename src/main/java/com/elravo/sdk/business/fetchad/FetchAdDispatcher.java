package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;

import java.util.List;

/**
 * A fetch node's result, heard by the executor that runs it.
 */
public interface FetchAdDispatcher {

    void onLoaded(AdRequestTask task, FetchAdNode node, List<AdnAdapter> ads);

    void onFailed(AdRequestTask task, FetchAdNode node, AdError adError);
}
