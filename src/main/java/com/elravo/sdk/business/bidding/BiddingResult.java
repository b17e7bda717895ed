package com.elravo.sdk.business.bidding;

import android.os.SystemClock;

import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;

import java.util.List;

/**
 * The sources of a task that bid on each show (bid type 2), with the node that runs them; kept on
 * the task from the moment the round starts.
 */
public class BiddingResult {

    private final AdRequestTask task;
    private final List<AdnInfo> adns;
    private final int bidType;
    private final int nodeType;
    private long startTime = -1;

    public BiddingResult(AdRequestTask task, List<AdnInfo> adns, int bidType, int nodeType) {
        this.task = task;
        this.adns = adns;
        this.bidType = bidType;
        this.nodeType = nodeType;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
    }

    public List<AdnInfo> getAdns() {
        return adns;
    }

    public int getBidType() {
        return bidType;
    }

    public int getNodeType() {
        return nodeType;
    }

    public long getStartTime() {
        return startTime;
    }
}
