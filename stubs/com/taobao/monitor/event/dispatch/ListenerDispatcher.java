/*
 * Stand-in for the Taobao APM's com.taobao.monitor.event.dispatch.ListenerDispatcher (the part of
 * the APM library the tree lacks): keeps listeners and calls each one.
 */
package com.taobao.monitor.event.dispatch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerDispatcher<T> implements ListenerManager<T> {

    private final List<T> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(T listener) {
        listeners.remove(listener);
    }

    protected void dispatch(ListenerCall<T> call) {
        for (T listener : listeners) {
            call.call(listener);
        }
    }
}
