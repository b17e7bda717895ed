/*
 * Runs a bidding step for a list of ad network configs. fetch starts a BiddingResult for configs
 * of bid type 2, then a BiddingRequestTask built from all configs, with this node as its callback.
 * startBidding hands the received products to a BiddingNode, which orders them through sortBidders
 * and reports back to this node as both listener and abortable callback. getPendingAds stops the
 * step and returns the bids collected so far in the same order. The stopped flag, read under the
 * node's lock, keeps a BiddingNode from being started after that.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnProduct;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.bidding.BiddingCallback;
import com.elravo.sdk.business.bidding.BiddingRequestTask;
import com.elravo.sdk.business.bidding.BiddingResult;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.LogUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

/**
 * 竞价节点
 */
public class BiddingFetchAdNode extends FetchAdNode implements BiddingCallback, BiddingAbortable {

    private BiddingRequestTask biddingHelper;
    private BiddingNode bidder;
    /**
     * Set once by getPendingAds and read by startBidding inside the same lock, so no auction
     * starts after the pending ads have been taken.
     */
    private volatile boolean stopped;

    public BiddingFetchAdNode(int nodeType, AdRequestTask engine, FetchAdDispatcher dispatcher, List<AdnInfo> adnConfigs) {
        super(nodeType, engine, dispatcher, adnConfigs);
    }

    @Override
    public int getFetchType() {
        return 2;
    }

    @Override
    public void onFinished() {

    }

    @Override
    public Queue<AdnProduct> getPendingAds() {
        BiddingNode current;
        // The flag and the current bidder are handled together under the lock, and cancel runs
        // outside it. A BiddingNode started before this point is cancelled, and startBidding will
        // not start a new one afterwards.
        synchronized (this) {
            stopped = true;
            current = bidder;
        }
        if (current != null) {
            current.cancel();
        }
        List<AdnProduct> bidAdns = null;
        if (biddingHelper != null) {
            bidAdns = biddingHelper.getBidResults();
        }
        // Null when fetch has not run or the helper returned no list. Otherwise the bids go
        // through the same filter and order as a live auction, so unpriced or negatively priced
        // bids are dropped.
        return bidAdns == null ? null : sortBidders(bidAdns);
    }

    @Override
    public void fetch() {
        LogUtil.info("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), "BiddingFetchAdNode", "fetch ad");

        // Only configs with bid type 2 feed the BiddingResult, which is started and attached to
        // the task before any bid request. With none, no result is attached, but the helper still
        // gets the full config list.
        List<AdnInfo> showPerLoadAdns = new ArrayList<>();
        for (AdnInfo info : adnConfigs) {
            if (2 == info.getAdnBidType()) {
                showPerLoadAdns.add(info);
            }
        }
        if (!showPerLoadAdns.isEmpty()) {
            BiddingResult biddingResult = new BiddingResult(adTask, showPerLoadAdns, 2, nodeType);
            biddingResult.start();
            adTask.setBiddingResult(biddingResult);
        }

        // biddingHelper is only set here, so a getPendingAds call before fetch returns null.
        biddingHelper = new BiddingRequestTask(adTask, this, adnConfigs);
        biddingHelper.requestBids();
    }

    @Override
    public synchronized void startBidding(List<AdnProduct> products) {
        if (!stopped) {
            // This node is passed both as the listener for the auction outcome and as the callback
            // that sorts bidders and is told when the auction ends.
            bidder = new BiddingNode(adTask, products, this, this);
            bidder.start();
        }
    }

    @Override
    public void onBidFail() {
        LogUtil.info("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), "BiddingFetchAdNode", "on bidding fail");

        // A failed bid request ends this node through its own failure path, with no product.
        onFailed(adTask, null, AdError.BIDDING_ERROR);
    }

    @Override
    public Queue<AdnProduct> sortBidders(List<AdnProduct> bidders) {
        Queue<AdnProduct> queue = new ArrayDeque<>();
        List<AdnProduct> priceSortList = new ArrayList<>();
        for (AdnProduct product : bidders) {
            // Bids without price info or with a negative price are never queued or ranked; if none
            // remain, an empty queue is returned.
            if (product.getPriceInfo() != null && product.getPriceInfo().getPrice() >= 0) {
                priceSortList.add(product);
            }
        }
        if (priceSortList.isEmpty()) {
            return queue;
        }
        Collections.sort(priceSortList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByPrice((AdnProduct) lhs, (AdnProduct) rhs);
            }

            public int compareByPrice(AdnProduct lhs, AdnProduct rhs) {
                return Double.compare(rhs.getPrice(), lhs.getPrice());
            }
        });

        // Removing the top bid before the second sort keeps it at the head whatever its load
        // count.
        AdnProduct topPriceProduct = priceSortList.remove(0);
        Collections.sort(priceSortList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByLoadCount((AdnProduct) lhs, (AdnProduct) rhs);
            }

            public int compareByLoadCount(AdnProduct lhs, AdnProduct rhs) {
                if (lhs.getAdnInfo().hasLoadCount()) {
                    if (rhs.getAdnInfo().hasLoadCount()) {
                        int leftLoadCount = lhs.getAdnInfo().getLoadCount();
                        int rightLoadCount = rhs.getAdnInfo().getLoadCount();
                        if (leftLoadCount < rightLoadCount) {
                            return -1;
                        } else if (leftLoadCount > rightLoadCount) {
                            return 1;
                        } else {
                            return Double.compare(rhs.getPrice(), lhs.getPrice());
                        }
                    } else {
                        return -1;
                    }
                } else {
                    if (rhs.getAdnInfo().hasLoadCount()) {
                        return 1;
                    } else {
                        return Double.compare(rhs.getPrice(), lhs.getPrice());
                    }
                }
            }
        });
        priceSortList.add(0, topPriceProduct);
        for (int index = 0; index < priceSortList.size(); ++index) {
            AdnProduct product = priceSortList.get(index);
            PriceInfo info = product.getPriceInfo();
            if (info != null) {
                info.setRank(index);
            }
            queue.offer(product);
        }
        return queue;
    }

}
