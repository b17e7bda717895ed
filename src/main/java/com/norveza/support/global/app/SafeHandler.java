/*
 * Handler that passes each message to a listener held through a weak reference, then to an
 * optional next handler held the same way. Once the listener has been garbage-collected, its
 * messages are dropped without error. The constructor without a Looper uses the calling thread's
 * looper.
 */
package com.norveza.support.global.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 通过弱引用持有回调的 Handler，避免 Handler 强引用外部对象
 */
public class SafeHandler extends Handler {

    private WeakReference<MessageListener> listenerRef;
    private WeakReference<Handler> nextHandler;

    public SafeHandler(MessageListener messageListener) {
        listenerRef = new WeakReference<>(messageListener);
    }

    public SafeHandler(Looper looper, MessageListener messageListener) {
        super(looper);
        listenerRef = new WeakReference<>(messageListener);
    }

    @Override
    public void handleMessage(Message msg) {
        if (listenerRef != null) {
            MessageListener messageListener = listenerRef.get();
            if (messageListener != null) {
                messageListener.handleMessage(msg);
            }
        }

        if (nextHandler != null) {
            Handler handler = nextHandler.get();
            if (handler != null) {
                // handleMessage is called directly, not posted, so the next handler runs at once
                // on this handler's thread.
                handler.handleMessage(msg);
            }
        }
    }

    public interface MessageListener {
        void handleMessage(Message msg);
    }
}
