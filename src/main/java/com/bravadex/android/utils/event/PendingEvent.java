package com.bravadex.android.utils.event;

/**
 * 等待投递的事件。
 */
final class PendingEvent {

    final EventSubscription subscription;
    final Object event;

    private PendingEvent(EventSubscription subscription, Object event) {
        this.subscription = subscription;
        this.event = event;
    }

    static PendingEvent obtain(EventSubscription subscription, Object event) {
        return new PendingEvent(subscription, event);
    }
}
