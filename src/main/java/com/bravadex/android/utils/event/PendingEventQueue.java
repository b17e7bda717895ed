package com.bravadex.android.utils.event;

import java.util.ArrayDeque;

/**
 * 线程安全的先进先出事件队列。
 */
final class PendingEventQueue {

    private final ArrayDeque<PendingEvent> mQueue = new ArrayDeque<>();

    synchronized void enqueue(PendingEvent event) {
        mQueue.add(event);
    }

    synchronized PendingEvent poll() {
        return mQueue.poll();
    }
}
