/*
 * Tries a list of ADNs one after another as a waterfall. The constructor creates every configured
 * ADN asynchronously and queues only the products that pass the frequency check. fetch then loads
 * them one by one until one returns ads. The creation callbacks and fetch meet through lock,
 * allLoaded and finishedCount: fetch waits until every callback has arrived before it polls
 * pendingAds. Each load result either ends the node through onLoaded or onFailed, or moves on to
 * the next queued product.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnCreator;
import com.elravo.sdk.business.adn.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.frequently.AdFrequentManager;
import com.elravo.sdk.stats.webanalytics.AdStatsReporter;
import com.elravo.sdk.util.LogUtil;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public class WaterfallFetchAdNode extends FetchAdNode {
    private volatile boolean allLoaded;// 是否已经完成异步检查
    /**
     * Products queue in the order their creation callbacks complete, not in adnConfigs order, and
     * each one is removed when its load starts.
     */
    private Queue<AdnProduct> pendingAds = new ArrayDeque<AdnProduct>();
    private final Object lock = new Object();// 用于在异步检查过程中同步

    /**
     * Counts every callback, including rejected and null products, so allLoaded is still reached
     * when some ADNs are filtered out.
     */
    private int finishedCount;// 结束数量

    public WaterfallFetchAdNode(int position, AdRequestTask adTask, FetchAdDispatcher dispatcher, List<AdnInfo> adnConfigs) {
        super(position, adTask, dispatcher, adnConfigs);
        startAdnChecks();
    }

    private void startAdnChecks() {
        final int adnCount = adnConfigs.size();
        // With no configs, no callback will ever fire, so the flag is set here to keep fetch from
        // waiting.
        if (adnCount == 0) {
            allLoaded = true;
        }
        for (final AdnInfo adnInfo : adnConfigs) {
            AdnCreator.createAdnAsync(adnInfo, adTask, new AdnCreator.AdnCallback() {
                @Override
                public void onAdnCreated(AdnProduct product) {
                    synchronized (lock) {
                        //校验频次
                        AdError error = AdFrequentManager.getInstance().checkFrequency(product, adTask);
                        // A product rejected by the frequency check is reported and discarded. A
                        // null product passes the check but is not queued.
                        if (error != AdError.SUCCESS) {
                            AdStatsReporter.reportFreqAdn(adTask, product, error);
                        } else if (product != null) {
                            pendingAds.offer(product);
                        }

                        finishedCount++;

                        // 所有adn都回调完成后，把标志位置为true
                        if (finishedCount >= adnCount) {
                            // With three configs, for example, the third callback sets the flag
                            // and wakes any thread blocked in waitForAllAdns.
                            allLoaded = true;
                            lock.notifyAll();
                        }
                    }
                }
            });
        }
    }

    /**
     * 等待异步检查完成
     *
     * @return false表示超时
     */
    private boolean waitForAllAdns() {
        // allLoaded is checked first without the lock and then again under it, so the common case
        // where loading has finished returns without blocking.
        if (!allLoaded) {
            synchronized (lock) {
                if (!allLoaded) {
                    while (true) {
                        try {
                            // Waits at most 10 seconds. An interrupt restarts the wait with a
                            // fresh 10 seconds, while a timeout or early wakeup with allLoaded
                            // still false reports failure.
                            lock.wait(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            continue;
                        }
                        if (!allLoaded) {
                            return false;
                        }
                        break;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void fetch() {
        // A failed wait becomes INTERNAL_ERROR, and an empty queue after waiting becomes NO_FILL.
        boolean success = waitForAllAdns();
        if (success) {
            LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), "WaterfallFetchAdNode", "fetch ad", "adn size:" + adnConfigs.size());
            success = loadNextAd();
            if (!success) {
                finishWithError(adTask,null, AdError.NO_FILL);
            }
        } else {
            finishWithError(adTask,null, AdError.INTERNAL_ERROR);
        }
    }

    /**
     * 调用广告源加载广告
     *
     * @return true表示操作成功，否则表示已遍历完pendingAds
     */
    private boolean loadNextAd() {
        // Polling removes the product before loading, so each ADN is tried at most once per node.
        final AdnProduct adnProduct = pendingAds.poll();
        if (adnProduct == null) {
            return false;
        }

        LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), "WaterfallFetchAdNode",
                "load ad", "adn name:" + adnProduct.getAdnInfo().getAdnName(),
                "ad type:" + adnProduct.getAdnInfo().getSlotTypeName());

        FetchAdListener adnEventListener = new FetchAdListener() {
            @Override
            public void onLoaded(AdRequestTask adTask, AdnProduct adnProduct, List<AdnAdapter> dataList) {
                // 填充成功
                if (dataList == null || dataList.isEmpty()) {
                    // 如果当前广告为空，尝试加载下一个广告
                    boolean success = loadNextAd();
                    // An empty result is treated like a failure and falls through to the next
                    // product; only when the queue is used up does the node fail with NO_FILL.
                    if (!success) {
                        finishWithError(adTask,adnProduct, AdError.NO_FILL);
                    }
                } else {
                    finishWithAds(adTask,adnProduct, dataList);
                }
            }

            @Override
            public void onFailed(AdRequestTask adTask, AdnProduct adnProduct, AdError adError) {
                // 填充失败
                boolean success = loadNextAd();
                // Once no product is left, the ADN's own error is replaced by NO_FILL.
                if (!success) {
                    finishWithError(adTask, adnProduct, AdError.NO_FILL);
                }
            }
        };

        // 请求广告
        adnProduct.loadAd(adnEventListener);

        // True only means a load was started; its outcome arrives later through the listener.
        return true;
    }

    private void finishWithAds(AdRequestTask adTask, AdnProduct adnProduct, List<AdnAdapter> dataList) {
        onLoaded(adTask, adnProduct, dataList);
        // Products still queued are discarded once the node has finished with a result.
        clearPending();
    }

    private void finishWithError(AdRequestTask adTask, AdnProduct adnProduct, AdError error) {
        onFailed(adTask, adnProduct, error);
        clearPending();
    }

    private void clearPending() {
        pendingAds.clear();
    }

    @Override
    public int getFetchType() {
        // Matches adn_node_type value 1, the value for which AdFetchExecutor builds a waterfall
        // node.
        return 1;
    }
}
