package com.bravadex.android.utils.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件分发：register 找出订阅者带 {@link Subscribe} 的方法，post 把事件交给参数类型能接收它的方法。
 */
public class EventDispatcher {

    private static final String TAG = "EventDispatcher";

    private final Map<Class<?>, CopyOnWriteArrayList<EventSubscription>> mSubscriptions = new HashMap<>();
    private final Map<Object, List<EventSubscription>> mSubscribers = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();
    private final AsyncPoster mAsyncPoster = new AsyncPoster(this);

    public synchronized void register(Object subscriber) {
        if (subscriber == null || mSubscribers.containsKey(subscriber)) {
            return;
        }
        List<EventSubscription> list = new ArrayList<>();
        for (Class<?> clazz = subscriber.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && Modifier.isPublic(method.getModifiers()) && !hasOverride(list, method)) {
                    method.setAccessible(true);
                    EventSubscription subscription = new EventSubscription(subscriber, method);
                    list.add(subscription);
                    CopyOnWriteArrayList<EventSubscription> subs = mSubscriptions.get(subscription.eventType);
                    if (subs == null) {
                        subs = new CopyOnWriteArrayList<>();
                        mSubscriptions.put(subscription.eventType, subs);
                    }
                    subs.add(subscription);
                }
            }
        }
        mSubscribers.put(subscriber, list);
    }

    private static boolean hasOverride(List<EventSubscription> list, Method method) {
        for (EventSubscription s : list) {
            if (s.method.getName().equals(method.getName()) && s.eventType == method.getParameterTypes()[0]) {
                return true;
            }
        }
        return false;
    }

    public synchronized void unregister(Object subscriber) {
        List<EventSubscription> list = mSubscribers.remove(subscriber);
        if (list == null) {
            return;
        }
        for (EventSubscription subscription : list) {
            subscription.active = false;
            List<EventSubscription> subs = mSubscriptions.get(subscription.eventType);
            if (subs != null) {
                subs.remove(subscription);
            }
        }
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        List<EventSubscription> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Class<?>, CopyOnWriteArrayList<EventSubscription>> entry : mSubscriptions.entrySet()) {
                if (entry.getKey().isInstance(event)) {
                    targets.addAll(entry.getValue());
                }
            }
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (final EventSubscription subscription : targets) {
            switch (subscription.threadMode) {
                case EventSubscription.MAIN:
                    if (onMain) {
                        invoke(subscription, event);
                    } else {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                invoke(subscription, event);
                            }
                        });
                    }
                    break;
                case EventSubscription.ASYNC:
                    mAsyncPoster.enqueue(subscription, event);
                    break;
                default:
                    invoke(subscription, event);
                    break;
            }
        }
    }

    ExecutorService getExecutorService() {
        return mExecutorService;
    }

    void handlePendingEvent(PendingEvent pendingEvent) {
        invoke(pendingEvent.subscription, pendingEvent.event);
    }

    private void invoke(EventSubscription subscription, Object event) {
        if (!subscription.active) {
            return;
        }
        try {
            subscription.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "subscriber " + subscription.subscriber.getClass() + " threw", e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "cannot call " + subscription.method, e);
        }
    }
}
