/*
 * Passes trim-memory notifications on to registered TrimMemoryListeners, giving each listener the
 * level and a timestamp.
 */
package com.taobao.monitor.event.dispatch;

public class TrimMemoryDispatcher extends ListenerDispatcher<TrimMemoryDispatcher.TrimMemoryListener> {

    /**
     * The level and the timestamp are both passed on unchanged; the dispatcher does no filtering
     * by level.
     */
    public void dispatchTrimMemory(final int level, final long timestamp) {
        dispatch(new ListenerCall<TrimMemoryListener>() {
            @Override
            public void call(TrimMemoryListener trimMemoryListener) {
                trimMemoryListener.onTrimMemory(level, timestamp);
            }
        });
    }

    public interface TrimMemoryListener {
            void onTrimMemory(int level, long timestamp);
    }

}
