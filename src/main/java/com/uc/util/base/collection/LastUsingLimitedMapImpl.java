/*
 * Keeps up to a fixed number of String-keyed Bitmaps in a queue, ordered from the least to the
 * most recently inserted or fetched. append adds a new pair at the tail, evicting the head when
 * the queue is full, or replaces the value of an existing key in place. get moves the found pair
 * to the tail, so the head is always the next pair evicted. Every method except getLimitedSize
 * synchronizes on the instance, and every lookup scans the whole queue linearly.
 */
package com.uc.util.base.collection;

import android.graphics.Bitmap;

import com.uc.util.base.assistant.UCAssert;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * last using first lru cache map
 */
public class LastUsingLimitedMapImpl implements ILimitedMap {
    /**
     * Maximum entry count, required to be positive by the constructor and fixed for the life of
     * the object.
     */
    private final int mLimitedSize;
    private Queue<KeyValuePair> mQueue = new LinkedList<>();

    private class KeyValuePair {
        private String key;
        private Bitmap value;

        public KeyValuePair(String s, Bitmap b) {
            this.key = s;
            this.value = b;
        }

        public String getKey() {
            return this.key;
        }

        public void setKey(String s) {
            this.key = s;
        }

        public Bitmap getValue() {
            return this.value;
        }

        public void setValue(Bitmap value) {
            this.value = value;
        }
    }

    public LastUsingLimitedMapImpl(int limitedSize) {
        UCAssert.mustOk(limitedSize > 0);
        this.mLimitedSize = limitedSize;
    }

    @Override
    public synchronized String toString() {
        StringBuffer sb = new StringBuffer();
        int i = 1;
        for (KeyValuePair data : this.mQueue) {
            sb.append(i++ + ".[" + data.getKey() + ":" + data.getValue() + "]" + "\n");
        }
        return sb.toString();
    }

    @Override
    public synchronized void append(String key, Bitmap value) {
        UCAssert.mustOk(key != null && value != null);
        // An existing key keeps its queue position and only its value changes, so replacing a
        // value does not count as a use for eviction.
        if (containKey(key)) {
            for (KeyValuePair data : this.mQueue) {
                if (data.getKey().equals(key)) {
                    data.setValue(value);
                    return;
                }
            }
        } else if (this.mLimitedSize == this.mQueue.size()) {
            // remove first
            this.mQueue.poll();
            // With capacity 2 holding [a, b], appending c polls a and leaves [b, c].
            this.mQueue.offer(new KeyValuePair(key, value));
        } else if (this.mLimitedSize > this.mQueue.size()) {
            this.mQueue.offer(new KeyValuePair(key, value));
        } else {
            // This branch is reached only when the queue holds more entries than the limit.
            throw new RuntimeException();
        }
    }

    @Override
    public synchronized int getSize() {
        return this.mQueue.size();
    }

    @Override
    public synchronized boolean containKey(String key) {
        // The scan never stops early, and a null key matches nothing because the stored key's
        // equals is the one called.
        boolean flag = false;
        for (KeyValuePair data : this.mQueue) {
            if (data.getKey().equals(key)) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public synchronized boolean containValue(Bitmap value) {
        boolean flag = false;
        for (KeyValuePair data : this.mQueue) {
            // The stored Bitmap's equals is the one called, so a null argument matches nothing.
            if (data.getValue().equals(value)) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public int getLimitedSize() {
        return this.mLimitedSize;
    }

    @Override
    public synchronized Bitmap get(String key) {
        UCAssert.mustOk(key != null);
        Bitmap bitmap = null;
        // An absent key skips the scan and returns null.
        if (containKey(key)) {
            Iterator<KeyValuePair> it = this.mQueue.iterator();
            while (true) {
                if (it.hasNext()) {
                    KeyValuePair data = it.next();
                    if (data.getKey().equals(key)) {
                        // Removing the pair and offering it again moves it to the tail. The loop
                        // breaks right after, so the iterator is not advanced once the queue has
                        // changed.
                        this.mQueue.remove(data);
                        this.mQueue.offer(data);
                        bitmap = data.getValue();
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return bitmap;
    }
}
