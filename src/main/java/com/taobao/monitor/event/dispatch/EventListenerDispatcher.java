/*
 * Passes EventListener callbacks on to registered EventListeners. Because it is itself an
 * EventListener, it can be given wherever a single listener is expected. Each of the four
 * callbacks is wrapped in a ListenerCall and handed to the inherited dispatch with the target,
 * value and timestamp unchanged.
 */
package com.taobao.monitor.event.dispatch;

import com.taobao.monitor.view.EventListener;

public class EventListenerDispatcher<T> extends ListenerDispatcher<EventListener> implements EventListener {

    @Override
    public void onValue(final Object target, final int value, final long timestamp) {

        dispatch(new ListenerCall<EventListener>() {
            @Override
            public void call(EventListener eventListener) {
                eventListener.onValue(target,value,timestamp);
            }
        });

    }

    @Override
    public void onState(final Object target, final int value, final long timestamp) {

        dispatch(new ListenerCall<EventListener>() {
            @Override
            public void call(EventListener eventListener) {
                eventListener.onState(target,value,timestamp);
            }
        });

    }

    @Override
    public void onEvent(final Object target, final long timestamp) {

        dispatch(new ListenerCall<EventListener>() {
            @Override
            public void call(EventListener eventListener) {
                eventListener.onEvent(target,timestamp);
            }
        });

    }

    @Override
    public void onFloatValue(final Object target, final float value, final long timestamp) {

        dispatch(new ListenerCall<EventListener>() {
            @Override
            public void call(EventListener eventListener) {
                eventListener.onFloatValue(target,value,timestamp);
            }
        });

    }
}
