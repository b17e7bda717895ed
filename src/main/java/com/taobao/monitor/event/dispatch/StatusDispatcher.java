/*
 * Passes an int status on to registered StatusListeners, wrapped in a ListenerCall.
 */
package com.taobao.monitor.event.dispatch;

public class StatusDispatcher extends ListenerDispatcher<StatusDispatcher.StatusListener> {

    /**
     * The status is passed on unchecked, and no timestamp is attached.
     */
    public void dispatchStatus(final int status) {
        dispatch(new ListenerCall<StatusListener>() {
            @Override
            public void call(StatusListener statusListener) {
                statusListener.onStatus(status);
            }
        });
    }

    public interface StatusListener {
        void onStatus(int status);

    }


}
