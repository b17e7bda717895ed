/*
 * Fetch layer that prices its configured ad sources through a BiddingRequestTask and then runs a
 * BiddingNode over the results. fetch arms a layer timeout ("fetch_ads_timeout_layer", default
 * 4000 ms) and requests bids. The bidding callbacks then either start the node with the priced
 * products or fail the layer. onFinished stops the timer and cancels the queue, and every failure
 * path goes through failWith, so the parent hears only the first outcome through FetchAdNode.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnProduct;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.bidding.BiddingCallback;
import com.elravo.sdk.business.bidding.BiddingRequestTask;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.stats.webanalytics.WaStatsEvents;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

public class HCBiddingFetchAdNode extends FetchAdNode implements BiddingCallback, BiddingAbortable {
    private static String TAG = "HCBiddingFetchAdNode";


    /**
     * Fails the layer with AdError.TIMEOUT; failWith also cancels the pending queue.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            failWith(AdError.TIMEOUT);
        }
    };

    public HCBiddingFetchAdNode(int nodeType, AdRequestTask adtask, FetchAdDispatcher callback, List<AdnInfo> adnConfigs) {
        super(nodeType, adtask, callback, adnConfigs);

        // An empty queue, so failWith and onFinished have a queue to cancel even before bidding
        // returns.
        nodeInfo = new AdnPriorityQueue(new ArrayList<AdnProduct>());
    }

    private void startTimeout() {
        long timeout = adTask.getAdEngine().getConfig().getLong(adTask.getSlotKey(),
                "fetch_ads_timeout_layer", 4000L);
        // Posted with ThreadUtil id 1, unlike the executor timeout, which uses id 2.
        ThreadUtil.postDelayed(1, timeoutTask, timeout);
    }

    private void cancelTimeout() {
        ThreadUtil.removeRunnable(timeoutTask);
    }

    @Override
    public void fetch() {
        LogUtil.logTask("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "fetch ad");
        WaStatsEvents.reportNodeFetch(adTask, "start", this);
        startTimeout();
        // The timeout is armed before bids are requested, so a slow bidding round still ends the
        // layer.
        new BiddingRequestTask(adTask, this, adnConfigs).requestBids();
    }


    @Override
    public void startBidding(List<AdnProduct> result) {
        // nodeInfo keeps only the priced products, but BiddingNode receives the full result list.
        nodeInfo = new AdnPriorityQueue(filterValidPrices(result));
        BiddingNode node = new BiddingNode(adTask, result, this, this);
        node.start();
    }

    @Override
    public void onBidFail() {
        LogUtil.logTask("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "on bidding fail");
        // The timer is cancelled first so a later timeout cannot run failWith a second time.
        cancelTimeout();
        failWith(AdError.BIDDING_ERROR);
    }

    /**
     * 过滤出有效价格的广告，按价格从高到低排序并设置排名后构建队列
     */
    @Override
    public Queue<AdnProduct> sortBidders(List<AdnProduct> ads) {
        // Sorted by price from high to low, with rank 0 for the highest. Example: prices 5.0, 2.0,
        // 8.0 give 8.0 (rank 0), 5.0 (rank 1), 2.0 (rank 2). Collections.sort is stable, so equal
        // prices keep their input order.
        Queue<AdnProduct> map = new ArrayDeque<>();

        List<AdnProduct> validAds = filterValidPrices(ads);
        if (validAds.isEmpty()) {
            return map;
        }
        Collections.sort(validAds, new Comparator<AdnProduct>() {
            @Override
            public int compare(AdnProduct wrapper1, AdnProduct wrapper2) {
                return Double.compare(wrapper2.getPrice(), wrapper1.getPrice());
            }
        });
        int index = 0;
        for (AdnProduct ad : validAds) {
            PriceInfo price = ad.getPriceInfo();
            if (price != null) {
                price.setRank(index);
            }
            ++index;
            map.offer(ad);
        }
        return map;
    }

    private List<AdnProduct> filterValidPrices(List<AdnProduct> input) {
        List<AdnProduct> validAds = new ArrayList<>();
        for (AdnProduct ad : input) {
            // Keeps a bid price of 0 but drops negative prices and products without price info.
            if (ad.getPriceInfo() != null && ad.getPriceInfo().getBidPrice() >= 0) {
                validAds.add(ad);
            }
        }
        return validAds;
    }

    @Override
    public void onFinished() {
        // Does not notify the parent; it only stops the timer and the queue.
        cancelTimeout();
        nodeInfo.cancel();
    }

    private void failWith(AdError adError) {
        // The queue is cancelled before reporting. The null product then takes the "adn null" log
        // branch in onFailed.
        nodeInfo.cancel();
        onFailed(adTask, null, adError);
    }

    @Override
    public int getFetchType() {
        // Marks this layer as FetchAdNodeType.TYPE_FOUR.
        return FetchAdNodeType.TYPE_FOUR;
    }
}
