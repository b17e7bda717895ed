package com.uc.browser.download.downloader.impl.data;

import java.util.ArrayDeque;

/**
 * Buffer 复用池
 */
public class BufferPool {
    public static final int BUFFER_SIZE = 16 * 1024;
    private static final int MAX_POOL_SIZE = 32;
    private static final ArrayDeque<Buffer> sPool = new ArrayDeque<>();

    public static Buffer obtain() {
        synchronized (sPool) {
            Buffer buffer = sPool.poll();
            if (buffer != null) {
                buffer.length = 0;
                return buffer;
            }
        }
        return new Buffer(BUFFER_SIZE);
    }

    public static void recycle(Buffer buffer) {
        if (buffer == null) {
            return;
        }
        synchronized (sPool) {
            if (sPool.size() < MAX_POOL_SIZE && !sPool.contains(buffer)) {
                sPool.push(buffer);
            }
        }
    }
}
