/*
 * Picks a fetch executor for a task and logs the outcome before passing it on. startFetch reads
 * the slot's "fet_type" setting and builds one of four executors with this object as its listener,
 * so each result comes back here, is logged, and is forwarded to the wrapped delegate.
 */
package com.elravo.sdk.business.engine;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.local.LocalConfig;
import com.elravo.sdk.business.fetchad.AbsFetchAdExecutor;
import com.elravo.sdk.business.fetchad.AdFetchExecutor;
import com.elravo.sdk.business.fetchad.AdRequestParams;
import com.elravo.sdk.business.fetchad.HcFetchAdExecutor;
import com.elravo.sdk.business.fetchad.TypeFourFetchAdNode;
import com.elravo.sdk.business.fetchad.TypeThreeFetchAdNode;
import com.elravo.sdk.util.LogUtil;

import java.util.List;

public class LoggingFetchAdDispatcher implements AdRequestParams {

    private AdRequestParams delegate;

    public LoggingFetchAdDispatcher(AdRequestParams delegate) {
        this.delegate = delegate;
    }

    public void startFetch(AdRequestTask adTask) {
        LogUtil.logTask("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), "FetchAdComponent", "fetch ad", "taskId:" + adTask.getSessionId(), "slotKey:" + adTask.getSlotKey(), "adtype:" + adTask.getAdType(), "loadtype:" + adTask.getLoadType());
        // Falls back to LocalConfig.DEFAULT_FETCH_TYPE when the slot has no "fet_type" entry.
        int fetchType = adTask.getAdEngine().getConfig().getInt(adTask.getSlotKey(), "fet_type", LocalConfig.DEFAULT_FETCH_TYPE);
        AbsFetchAdExecutor executor;
        switch (fetchType) {
            // default shares case 2, so any value other than 1, 3 or 4 (say 7) uses
            // AdFetchExecutor.
            default:
            case 2:
                executor = new AdFetchExecutor(adTask, this);
                break;
            case 1:
                executor = new HcFetchAdExecutor(adTask, this);
                break;
            case 3:
                executor = new TypeThreeFetchAdNode(adTask, this);
                break;
            case 4:
                executor = new TypeFourFetchAdNode(adTask, this);
                break;
        }

        // A new executor is created for every startFetch call.
        executor.execute();
    }

    @Override
    public void onFetchSuccess(AdRequestTask task, List<AdnAdapter> adn) {
        LogUtil.logTask("Noah-Core", task.getSessionId(), task.getSlotKey(), "FetchAdComponent", "fetch ad result:success");
        delegate.onFetchSuccess(task, adn);
    }

    @Override
    public void onFetchFailure(AdRequestTask task, AdError adError) {
        // The delegate never receives a null error; a null becomes AdError.INTERNAL_ERROR.
        adError = adError == null ? AdError.INTERNAL_ERROR : adError;
        // The log shows every error collected on the task, not only the error being forwarded.
        LogUtil.logTask("Noah-Core", task.getSessionId(), task.getSlotKey(), "FetchAdComponent", "fetch ad result:fail.", task.getMergedError().getErrorMessage());
        delegate.onFetchFailure(task, adError);
    }
}
