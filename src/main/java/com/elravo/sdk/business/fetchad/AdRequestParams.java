package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;

import java.util.List;

/**
 * Result of one task's fetch, as the executors hand it on.
 */
public interface AdRequestParams {

    void onFetchSuccess(AdRequestTask task, List<AdnAdapter> adn);

    void onFetchFailure(AdRequestTask task, AdError adError);
}
