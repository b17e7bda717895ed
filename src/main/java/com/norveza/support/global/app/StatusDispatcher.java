/*
 * Sends an integer status code and a string key to every registered StatusListener. The listener
 * list is static and copy-on-write, so a listener added during a broadcast takes part only from
 * the next broadcast. getInstance returns the instance held by a LazyValue.
 */
package com.norveza.support.global.app;

import com.bravadex.android.utils.LazyValue;

import java.util.concurrent.CopyOnWriteArrayList;

public class StatusDispatcher {

    private static final CopyOnWriteArrayList<StatusListener> listeners = new CopyOnWriteArrayList<>();

    private static final LazyValue<StatusDispatcher> instancePool = new LazyValue<StatusDispatcher>() {
        @Override
        protected StatusDispatcher newInstance(Object... params) {
            return new StatusDispatcher();
        }
    };

    public static StatusDispatcher getInstance() {
        return instancePool.get();
    }

    public void addListener(StatusListener listener) {
        // A listener already in the list (by equals) is not added again.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void notifyListeners(int what, String key) {
        for (StatusListener listener : listeners) {
            listener.onStatusChanged(what, key);
        }
    }
}
