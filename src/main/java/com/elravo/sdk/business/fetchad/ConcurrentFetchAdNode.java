/*
 * Runs one layer of ADN configs in parallel. For each config it first takes a cached adapter from
 * AdCache, otherwise creates a new product, and skips configs that yield none. The products are
 * wrapped in an AdnPriorityQueue as nodeInfo, a layer timeout is started and every product is
 * loaded at once through one ConcurrentAdListener. That listener counts successes and failures;
 * once every product has answered it stops the timeout, cancels nodeInfo and reports either the
 * last product that loaded or NO_FILL. If the timeout fires first, nodeInfo is cancelled and
 * TIMEOUT is reported.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnCreator;
import com.elravo.sdk.business.adn.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.stats.webanalytics.WaStatsEvents;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 并行竞价节点
 *
 */
public class ConcurrentFetchAdNode extends FetchAdNode {
    private static final String TAG = "HCConcurrentFetchAdNode";

    public ConcurrentFetchAdNode(int position, AdRequestTask adTask, FetchAdDispatcher fetchAdDispatcher, List<AdnInfo> adnConfigs) {
        super(position, adTask, fetchAdDispatcher, adnConfigs);
    }

    private void startTimeout() {
        // Layer timeout comes from the slot group's "fetch_ads_timeout_layer" setting, 4000 ms
        // when absent.
        long layerTimeout = adTask.getAdEngine().getConfig().getLongInGroup(adTask.getSlotKey(), "fetch_ads_timeout_layer", 4 * 1000L);
        ThreadUtil.postDelayed(1, timeoutTask, layerTimeout);
    }

    private void cancelTimeout() {
        ThreadUtil.removeCallbacks(timeoutTask);
    }

    /**
     * Runs only if the layer timeout elapses before tryFinish removes it.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            notifyFailure(AdError.TIMEOUT);
        }
    };

    private void notifyFailure(AdError adError) {
        nodeInfo.cancel();
        onFailed(adTask, null, adError);
    }

    @Override
    public void fetch() {
        LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "fetch ad",
                "adn size:" + adnConfigs.size());
        WaStatsEvents.reportNodeFetch(adTask, "start", this);
        List<AdnProduct> adnProductList = new ArrayList<>();

        for (AdnInfo adnInfo : adnConfigs) {
            // A cached adapter is looked up by SDK name, placement id and ADN id; a hit reuses the
            // product behind that adapter instead of creating one.
            AdnAdapter adnAdapter = AdCache.getInstance().popAd(adnInfo.getSdkName(), adnInfo.getPlacementId(), adnInfo.getAdnId());
            AdnProduct adnProduct = null;

            boolean tgc = adnAdapter != null;
            if (tgc) {
                WaStatsEvents.reportNodeTgc(adTask, adnAdapter);
                adnProduct = adnAdapter.getAdnProduct().getAdnInfo();
            } else {
                adnProduct = AdnCreator.createAdn(adnInfo, adTask);
            }
            // A config with no product is skipped, so the layer can still run with the others.
            if (adnProduct == null) {
                LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "create adn failed or adn isSingleInstanceAdnAndAdnInUse");
                continue;
            }
            adnProductList.add(adnProduct);
        }

        // With no products nothing is loaded and no timeout is started; the layer fails with
        // NO_FILL straight away.
        if (adnProductList.isEmpty()) {
            LogUtil.d("Noah-Core", TAG, "create adn failed or adn isSingleInstanceAdnAndAdnInUse");
            notifyFailure(AdError.NO_FILL);
        } else {
            // The timeout is started and nodeInfo set before any load, because a product that
            // already has an adapter completes synchronously in the loop below and tryFinish must
            // then find both in place to cancel them.
            startTimeout();
            nodeInfo = new AdnPriorityQueue(adnProductList);

            // expectedCount is the product count, so the node finishes only after each product has
            // reported once.
            ConcurrentAdListener fillListener = new ConcurrentAdListener(adnProductList.size());
            for (AdnProduct product : adnProductList) {
                AdnInfo adnInfo = product.getAdnInfo();
                LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "load ad"
                        , "adn name:" + adnInfo.getAdnName(), "ad type:" + adnInfo.getSlotTypeName());
                AdnAdapter adapter = product.getAdAdapter();
                // A product that already holds an adapter, such as one reused from the cache, is
                // counted as loaded immediately without calling loadAd.
                if (adapter != null) {
                    LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "load ad success from huichuan service cache"
                            , "adn name:" + product.getAdnInfo().getAdnName());
                    List<AdnAdapter> list = new ArrayList<>();
                    list.add(adapter);
                    fillListener.onLoaded(adTask, product, list);
                } else {
                    product.loadAd(fillListener);
                }
            }
        }
    }

    @Override
    public int getFetchType() {
        return 3;
    }

    /**
     * Collects one callback per product and decides the layer result when the last one arrives.
     */
    private class ConcurrentAdListener implements FetchAdListener {

        /**
         * Successes and failures are counted separately; tryFinish compares their sum with
         * expectedCount.
         */
        private AtomicInteger successCount = new AtomicInteger();
        private AtomicInteger failCount = new AtomicInteger();
        private int expectedCount;

        private AdnProduct winner;

        public ConcurrentAdListener(int expectedCount) {
            this.expectedCount = expectedCount;
        }

        /**
         * E.g. expectedCount 3 with 2 successes and 1 failure gives true.
         */
        boolean allResponded() {
            return expectedCount == successCount.get() + failCount.get();
        }

        private void tryFinish() {
            if (allResponded()) {
                cancelTimeout();
                nodeInfo.cancel();
                if (successCount.get() > 0) {
                    // Reports the winner with a null adapter list; at least one success means at
                    // least one load succeeded.
                    ConcurrentFetchAdNode.this.onLoaded(adTask, winner, null);
                } else {
                    notifyFailure(AdError.NO_FILL);
                }
            }
        }

        @Override
        public void onLoaded(AdRequestTask task, AdnProduct adnProduct, List<AdnAdapter> adnAdapters) {
            LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG,
                    "load ad success", "adn name:" + adnProduct.getAdnInfo().getAdnName());
            // Each success overwrites winner, so with A then B loading, B is reported regardless
            // of price.
            this.winner = adnProduct;
            winner.fetchPrice(null);
            successCount.incrementAndGet();
            tryFinish();
        }

        @Override
        public void onFailed(AdRequestTask task, AdnProduct adnProduct, AdError adError) {
            failCount.incrementAndGet();
            tryFinish();
        }
    }
}
