/*
 * Runs one auction over a list of bid products. The constructor orders them through the callback's
 * sortBidders, start loads up to requestCount from the head of that queue and posts a timeout, and
 * each failure pulls one more product from the queue. The auction ends on enough filled adapters,
 * on every bidder answering, or on the timeout. The callback's onFinished runs first, then the
 * listener gets the result, and release declines the products never requested and clears both
 * references. cancel only marks the node, so later answers and the timeout are ignored without
 * notifying anyone.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.stats.session.SessionEventBuilder;
import com.elravo.sdk.stats.webanalytics.AdStatsReporter;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

/**
 * 比价 Node
 */
public class BiddingNode implements FetchAdListener {

    private final AdRequestTask engine;
    private FetchAdListener listener;
    private BiddingAbortable callback;
    private List<AdnProduct> adnList;
    /**
     * Products not yet requested, in sortBidders order. requestBidders polls from the head and
     * release drains whatever is left.
     */
    private final Queue<AdnProduct> bidQueue;
    /**
     * Counts every load and failure callback, including those that arrive after the auction has
     * finished.
     */
    private int responseCount;
    /**
     * Size of the sorted queue, so bids dropped by sortBidders are not waited for.
     */
    private int totalBidders;
    private int requestCount;
    /**
     * Any one of these flags makes isFinished true. cancelled also stops requestBidders from
     * starting loads.
     */
    private volatile boolean cancelled;
    private volatile boolean bidTimedOut;
    private volatile boolean finished;
    // 存放竞价成功的 Adapter
    private List<AdnAdapter> bidAdnList = new ArrayList<>();

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onBidTimeout();
        }
    };

    public BiddingNode(AdRequestTask engine, List<AdnProduct> allAdns, FetchAdListener listener, BiddingAbortable callback) {
        this.engine = engine;
        this.adnList = allAdns;
        this.listener = listener;
        this.callback = callback;
        // The sorted queue, not allAdns, decides both the request order and how many answers count
        // as everyone.
        bidQueue = callback.sortBidders(allAdns);
        totalBidders = bidQueue.size();
        // Capped by the size of the list passed in, before sortBidders filtering. With a request
        // count of 3 and 2 products it is 2. It is also the number of filled adapters that ends
        // the auction early.
        requestCount = Math.min(engine.getRequestInfo().getRequestCount(), allAdns.size());
    }

    private boolean allResponded() {
        return responseCount == totalBidders;
    }

    public void start() {
        engine.dispatchEvent("loadAd", null);
        // The head of the sorted queue is reported as the auction winner before any load starts,
        // and it is also the first product loaded.
        AdnProduct adProduct = bidQueue.peek();
        if (adProduct != null) {
            AdStatsReporter.reportTaskBidResult(engine, 1, adProduct);
            String message = "win adn name:" + adProduct.getAdnInfo().getAdnName();
            LogUtil.info("Noah-Core", "BiddingFetchAdNode", "on bidding success", message, "ad type:" + adProduct.getAdnInfo().getSlotTypeName());
        }
        // Fails with NO_FILL at once when the queue is empty, requestCount is zero or the node was
        // already cancelled; no timeout is posted then.
        boolean requestStarted = requestBidders(requestCount);
        if (requestStarted) {
            postTimeout();
        } else {
            notifyFailure(engine, null, AdError.NO_FILL);
        }
    }

    private synchronized boolean requestBidders(int count) {
        if (cancelled) {
            return false;
        }
        AdnProduct bidder;
        int index = 0;

        // index counts polled products, so true means this call started at least one load.
        while (index < count && !bidQueue.isEmpty()) {
            ++index;
            bidder = bidQueue.poll();
            if (bidder != null) {
                // Each requested product is told it won its bid at its own price before it loads
                // with this node as listener.
                bidder.notifyBid(true, bidder.getPrice());
                bidder.loadAd(this);
            }
        }
        return index > 0;
    }

    @Override
    public void onLoaded(AdRequestTask engine, AdnProduct adn, List<AdnAdapter> ads) {
        // Counted before the finished check, so answers that arrive late still count toward
        // totalBidders.
        ++responseCount;
        if (isFinished()) {
            return;
        }

        if (ads != null) {
            bidAdnList.addAll(ads);
            // The collected adapters are re-sorted by sort price, highest first, after each
            // arrival, so index 0 holds the best so far.
            Collections.sort(bidAdnList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareAdapters((AdnAdapter) lhs, (AdnAdapter) rhs);
                }

                public int compareAdapters(AdnAdapter lhs, AdnAdapter rhs) {
                    return Double.compare(rhs.getAdnProduct().getSortPrice(), lhs.getAdnProduct().getSortPrice());
                }
            });
        }
        // Example: requestCount 2 with three bidders. One adapter after the first load keeps
        // waiting, and a second one ends the auction. If loads return nothing, it ends with a
        // possibly empty list once all three have answered. The product passed on is the one that
        // loaded last.
        if (bidAdnList.size() >= requestCount || allResponded()) {
            SessionEventBuilder.reportAuction(this.engine, 1, adnList);
            notifySuccess(engine, adn, bidAdnList);
        }
    }

    @Override
    public void onFailed(AdRequestTask engine, AdnProduct adn, AdError adError) {
        ++responseCount;
        if (isFinished()) {
            return;
        }
        // Backfill one bidder per failure; with none left, finish with whatever filled once every bidder has answered.
        boolean requestStarted = requestBidders(1);
        if (!requestStarted && allResponded()) {
            SessionEventBuilder.reportAuction(this.engine, 1, adnList);
            if (!bidAdnList.isEmpty()) {
                notifySuccess(this.engine, bidAdnList.get(0).getAdnProduct().getAdnInfo(), bidAdnList);
            } else {
                // Reached only when every bidder has answered, no backfill was possible and
                // nothing filled.
                notifyFailure(engine, adn, AdError.NO_FILL);
            }
        }
    }

    private void onBidTimeout() {
        if (isFinished()) {
            return;
        }
        // Set before notifying, so answers that arrive meanwhile are ignored.
        bidTimedOut = true;
        // On timeout, adapters already filled still win. Only an empty list leads to the
        // loadTimeout event and the BIDDING_NODE_TIMEOUT failure.
        if (!bidAdnList.isEmpty()) {
            SessionEventBuilder.reportAuction(engine, 1, adnList);
            notifySuccess(engine, bidAdnList.get(0).getAdnProduct().getAdnInfo(), bidAdnList);
        } else {
            engine.dispatchEvent("loadTimeout", null);
            SessionEventBuilder.reportAuction(engine, -1, adnList);
            notifyFailure(engine, null, AdError.BIDDING_NODE_TIMEOUT);
        }
    }

    private void postTimeout() {
        // Delay comes from the slot's "adn_lnr_tmt" setting, and is 30_000 when the slot does not
        // set it.
        long timeout = engine.getAdEngine().getConfig().getLongInGroup(engine.getSlotKey(), "adn_lnr_tmt", 30_000L);
        ThreadUtil.postDelayed(1, timeoutTask, timeout);

        LogUtil.info("Noah-Core", engine.getSessionId(), engine.getSlotKey(), "bidding node post timeout runnable", "timeout:" + timeout);
    }

    private void cancelTimeout() {
        ThreadUtil.removeCallbacks(timeoutTask);
    }

    private boolean isFinished() {
        return bidTimedOut || cancelled || finished;
    }

    private void notifySuccess(AdRequestTask engine, AdnProduct adn, List<AdnAdapter> ads) {
        if (callback != null) {
            // onFinished runs before the listener sees the result, and the listener gets a copy of
            // the adapter list.
            callback.onFinished();
        }
        if (listener != null) {
            listener.onLoaded(engine, adn, new ArrayList<>(ads));
        }
        release();
    }

    private void notifyFailure(AdRequestTask engine, AdnProduct adn, AdError adError) {
        if (callback != null) {
            callback.onFinished();
        }
        if (listener != null) {
            listener.onFailed(engine, adn, adError);
        }
        release();
    }

     private void release() {
        finished = true;
        // Products never requested are told they lost at their own price; requested ones already
        // got a winning notice.
        while (!bidQueue.isEmpty()) {
            AdnProduct product = bidQueue.poll();
            product.notifyBid(false, product.getPrice());
        }
        // Once cleared, a second notify call reaches neither the listener nor the callback.
        listener = null;
        callback = null;
        cancelTimeout();
    }

    public void cancel() {
        // Sets only the flag, with no listener call and no timeout removal. The pending timeout
        // later finds the node finished and returns.
        cancelled = true;
    }
}
