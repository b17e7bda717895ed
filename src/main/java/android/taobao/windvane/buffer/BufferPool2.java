/*
 * Hands out one shared byte buffer through a lazily created singleton pool. getBuffer allocates a
 * Buffer2 on first use and returns the same one until releaseBuffer drops it. The next getBuffer
 * call then allocates a fresh array.
 */
package android.taobao.windvane.buffer;

import java.util.concurrent.ExecutorService;

/**
 * Buffer 池
 * 
 */
public class BufferPool2 {
    private static ExecutorService executor = null;
    private static BufferPool2 instance = null;

    private Buffer2 buffer = null;

    /**
     * Read in each Buffer2 constructor, so a change affects only buffers created afterwards.
     */
    public static int bufferSize = 4096;

    public static BufferPool2 getInstance() {
        if (instance == null) {
            instance = new BufferPool2();
        }
        return instance;
    }

    public Buffer2 getBuffer() {
        if (buffer == null) {
            buffer = new Buffer2();
        }
        return buffer;
    }

    /**
     * 释放Buffer
     */
    public void releaseBuffer() {
        if (buffer != null) {
            // A caller still holding the released Buffer2 sees a null data array.
            buffer.data = null;
            buffer.setIsFree(false);
            buffer = null;
        }
    }

    public static class Buffer2 {
        public byte[] data = null;
        private boolean isFree = false;

        Buffer2() {
            data = new byte[bufferSize];
        }

        public void setIsFree(boolean isFree) {
            this.isFree = isFree;
        }
    }
}
