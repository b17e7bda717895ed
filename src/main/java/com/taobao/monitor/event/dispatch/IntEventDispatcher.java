/*
 * Passes two kinds of integer signal, level and mode, on to registered IntEventListeners. Each
 * dispatch method wraps its int in a ListenerCall.
 */
package com.taobao.monitor.event.dispatch;

public class IntEventDispatcher extends ListenerDispatcher<IntEventDispatcher.IntEventListener> {

    /**
     * Passes the level on without range checks.
     */
    public void dispatchLevel(final int level) {
        dispatch(new ListenerCall<IntEventListener>() {
            @Override
            public void call(IntEventListener intEventListener) {
                intEventListener.onLevel(level);
            }
        });
    }

    /**
     * Passes the mode on as given.
     */
    public void dispatchMode(final int mode) {
        dispatch(new ListenerCall<IntEventListener>() {
            @Override
            public void call(IntEventListener intEventListener) {
                intEventListener.onMode(mode);
            }
        });
    }

    public interface IntEventListener {
        void onLevel(int level);

        void onMode(int mode);
    }



}
