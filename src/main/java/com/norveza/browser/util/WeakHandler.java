/*
 * Handler that forwards each message to a listener it holds only weakly, so queued messages do not
 * keep the listener reachable. Messages that arrive after the listener is collected are dropped.
 */
package com.norveza.browser.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    private WeakReference<MessageListener> listenerRef;

    /**
     * Uses the no-arg Handler constructor, so it binds to the calling thread's Looper.
     */
    public WeakHandler(MessageListener listener) {
        listenerRef = new WeakReference<MessageListener>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        if (null != listener) {
            listener.handleMessage(msg);
        }
    }

    public interface MessageListener {
        public void handleMessage(Message msg);
    }
}
