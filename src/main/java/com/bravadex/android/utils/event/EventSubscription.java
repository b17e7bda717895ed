package com.bravadex.android.utils.event;

import java.lang.reflect.Method;

/**
 * 一个订阅者的一个订阅方法。
 */
final class EventSubscription {

    static final int POSTING = 0;
    static final int MAIN = 1;
    static final int ASYNC = 2;

    final Object subscriber;
    final Method method;
    final Class<?> eventType;
    final int threadMode;
    /** 注销后置为 false，已排队的事件不再投递 */
    volatile boolean active = true;

    EventSubscription(Object subscriber, Method method) {
        this.subscriber = subscriber;
        this.method = method;
        this.eventType = method.getParameterTypes()[0];
        String name = method.getName();
        threadMode = name.endsWith("MainThread") ? MAIN : name.endsWith("Async") ? ASYNC : POSTING;
    }
}
