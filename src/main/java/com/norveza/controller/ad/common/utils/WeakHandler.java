/*
 * A Handler that forwards each message to a MessageListener held only weakly, so pending messages
 * don't keep the listener alive.
 */
package com.norveza.controller.ad.common.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    private WeakReference<Handler> fallbackHandler;
    private WeakReference<MessageListener> listenerRef;

    public WeakHandler(MessageListener handler) {
        // super() binds to the calling thread's Looper, so construct this on a thread that has
        // one, such as the main thread.
        super();
        listenerRef = new WeakReference<MessageListener>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        if (listenerRef != null) {
            MessageListener r = listenerRef.get();
            // Once the listener has been collected, its messages are silently dropped.
            if (r != null) {
                r.handleMessage(msg);
            }
        }

        if (fallbackHandler != null) {
            Handler r = fallbackHandler.get();
            if (r != null) {
                r.handleMessage(msg);
            }
        }
    }

    public interface MessageListener {
        void handleMessage(Message msg);
    }

}
