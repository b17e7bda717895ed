/*
 * Immutable pair of a dispatcher and the event it carries, both fixed at construction.
 */
package com.bravadex.android.utils.event;

/**
 * 事件信封，持有事件分发器和原始事件。
 */
final class EventEnvelope {
    public final Object originalEvent;
    public final EventDispatcher eventBus;

    public EventEnvelope(EventDispatcher eventBus, Object originalEvent) {
        this.eventBus = eventBus;
        this.originalEvent = originalEvent;
    }
}
