/*
 * Queues request tasks per slot and ad type, creating each queue on first enqueue. Callers use it
 * to see whether a task is at the head of its queue, or whether another queued task shares its
 * load type, and remove the task when it is done. Cacheable tasks are never queued, although their
 * queue is still created.
 */
package com.elravo.sdk.business.engine;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps one FIFO queue per slot key and ad type. All map access goes through synchronized methods.
 */
public class AdTaskQueue {

    private Map<String, Queue<AdRequestTask>> queuesByKey;

    public AdTaskQueue() {
        queuesByKey = new HashMap<>();
    }

    private String buildKey(AdRequestTask task) {
        // Example: slot "banner" with ad type 2 gives the key "banner-2".
        return task.getSlotKey() + "-" + task.getAdType();
    }

    public synchronized void enqueue(AdRequestTask task) {
        String key = buildKey(task);
        Queue<AdRequestTask> queue = queuesByKey.get(key);
        if (queue == null) {
            queue = new LinkedBlockingQueue<>();
            queuesByKey.put(key, queue);
        }
        // AdRequestTask does not override equals, so contains compares by identity; enqueueing the
        // same task twice keeps a single entry.
        if (!queue.contains(task) && !task.isCacheable()) {
            queue.offer(task);
        }
    }

    public synchronized boolean hasSameTypeTask(AdRequestTask task) {
        String key = buildKey(task);
        int loadType = task.getLoadType();
        Queue<AdRequestTask> queue = queuesByKey.get(key);
        if (queue != null) {
            for (AdRequestTask otherTask : queue) {
                // The task itself is skipped, so a task only counts other tasks, whether or not it
                // is queued.
                if (task != otherTask && (otherTask.getLoadType() == loadType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Also true when the queue is missing or empty, because peekHead then returns null.
     */
    public boolean isNotHead(AdRequestTask task) {
        return peekHead(task) != task;
    }

    public synchronized AdRequestTask peekHead(AdRequestTask task) {
        String key = buildKey(task);
        Queue<AdRequestTask> queue = queuesByKey.get(key);
        if (queue != null) {
            return queue.peek();
        }
        return null;
    }

    public synchronized void removeTask(AdRequestTask task) {
        String key = buildKey(task);
        Queue<AdRequestTask> queue = queuesByKey.get(key);
        if (queue != null) {
            queue.remove(task);
        }
    }
}
