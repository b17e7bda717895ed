/*
 * One-shot latch: awaitReady blocks until markReady is first called, then returns at once. result
 * is a plain field for passing a value alongside.
 */
package android.taobao.windvane.buffer;

/**
 * SyncLatch
 * 
 */
public class SyncLatch {
    private boolean pending;
    public int result;

    public SyncLatch() {
        result = 0;
        pending = true;
    }

    public synchronized void awaitReady() {
        while (pending) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public synchronized void markReady() {
        if (pending) {
            pending = false;
            notify();
        }
    }
}
