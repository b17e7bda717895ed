package com.elravo.sdk.stats;

import android.os.SystemClock;

import org.json.JSONObject;

/**
 * Timing of one source's request link (price send and receive, ad send and receive, uptime ms,
 * 0 until marked) and the link settings of the server config.
 */
public class LinkInfo {

    private final int requestCount;
    private long priceSendTime;
    private long priceReceiveTime;
    private long adSendTime;
    private long adReceiveTime;

    public LinkInfo(JSONObject linkConfig) {
        int count = linkConfig == null ? 1 : linkConfig.optInt("request_count", 1);
        requestCount = Math.max(count, 1);
    }

    public int getRequestCount() {
        return requestCount;
    }

    /**
     * The ad was answered before it was asked for, that is from a cache.
     */
    public boolean isFromCache() {
        return adReceiveTime > 0 && adReceiveTime < adSendTime;
    }

    public void markPriceSend() {
        priceSendTime = SystemClock.uptimeMillis();
    }

    public void markPriceReceive() {
        priceReceiveTime = SystemClock.uptimeMillis();
    }

    public void markAdSend() {
        adSendTime = SystemClock.uptimeMillis();
    }

    public void markAdReceive() {
        adReceiveTime = SystemClock.uptimeMillis();
    }

    public long getPriceSendTime() {
        return priceSendTime;
    }

    public long getPriceReceiveTime() {
        return priceReceiveTime;
    }

    public long getAdSendTime() {
        return adSendTime;
    }

    public long getAdReceiveTime() {
        return adReceiveTime;
    }
}
