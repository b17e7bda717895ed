package com.elravo.sdk.business.engine;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.FetchCfgBySlotManager;
import com.elravo.sdk.business.fetchad.AdRequestParams;

import java.util.List;

/**
 * Runs one task: the slot's mediation config first (cached or fetched), then the fetch of its
 * sources; the result reaches the task's listener.
 */
public class AdLoader {

    public interface AdLoadListener {

        void onConfigReady(AdRequestTask task);

        void onConfigFailed(AdRequestTask task, String msg);
    }

    private static final AdRequestParams FETCH_RESULT = new AdRequestParams() {
        @Override
        public void onFetchSuccess(AdRequestTask task, List<AdnAdapter> adn) {
            if (adn == null || adn.isEmpty()) {
                onFetchFailure(task, AdError.NO_FILL);
                return;
            }
            task.notifyAdLoaded(adn);
        }

        @Override
        public void onFetchFailure(AdRequestTask task, AdError adError) {
            task.addError(adError);
            task.notifyAdError(adError);
        }
    };

    public static void load(AdRequestTask task) {
        new FetchCfgBySlotManager(task, new AdLoadListener() {
            @Override
            public void onConfigReady(AdRequestTask task) {
                new LoggingFetchAdDispatcher(FETCH_RESULT).startFetch(task);
            }

            @Override
            public void onConfigFailed(AdRequestTask task, String msg) {
                FETCH_RESULT.onFetchFailure(task, new AdError(AdError.INTERNAL_ERROR.getErrorCode(), msg));
            }
        }).fetchConfigBySlot(task, false);
    }
}
