package com.bravadex.android.utils.event.bus;

import com.bravadex.android.utils.event.EventDispatcher;

/**
 * 应用内的默认事件总线。
 */
public class EventBus {

    private static final EventDispatcher sDefault = new EventDispatcher();

    public static void register(Object subscriber) {
        sDefault.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        sDefault.unregister(subscriber);
    }

    public static void post(Object event) {
        sDefault.post(event);
    }
}
