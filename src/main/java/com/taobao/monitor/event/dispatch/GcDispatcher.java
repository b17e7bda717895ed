/*
 * Passes a no-argument garbage-collection signal to registered GcListeners by wrapping gc() in a
 * ListenerCall.
 */
package com.taobao.monitor.event.dispatch;

public class GcDispatcher extends ListenerDispatcher<GcDispatcher.GcListener> {

    public void dispatchGc() {
        dispatch(new ListenerCall<GcListener>() {
            @Override
            public void call(GcListener gcListener) {
                gcListener.gc();
            }
        });
    }

    public interface GcListener {
            void gc();
    }

}
