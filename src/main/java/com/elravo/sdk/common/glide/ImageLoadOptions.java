package com.elravo.sdk.common.glide;

import android.os.SystemClock;

/**
 * Load stats of an ad's images: how long they took and whether all of them loaded.
 */
public class ImageLoadOptions {

    private final int total;
    private final long startTime;
    private int loaded;
    private long cost = -1;

    public ImageLoadOptions(int total) {
        this.total = total;
        this.startTime = SystemClock.uptimeMillis();
    }

    public synchronized void markLoaded() {
        loaded++;
        if (loaded >= total) {
            cost = SystemClock.uptimeMillis() - startTime;
        }
    }

    public synchronized long getCost() {
        return cost;
    }

    public synchronized boolean isSuccess() {
        return loaded >= total;
    }
}
