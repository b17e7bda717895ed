/*
 * Delivers events off the posting thread. Each enqueue adds one pending event and submits this
 * runnable once to the dispatcher's executor. Each run then takes exactly one event from the
 * queue, so submissions and events stay paired.
 */
package com.bravadex.android.utils.event;

class AsyncPoster implements Runnable {

    private final PendingEventQueue pendingPosts;
    private final EventDispatcher eventBus;

    AsyncPoster(EventDispatcher eventBus) {
        this.eventBus = eventBus;
        pendingPosts = new PendingEventQueue();
    }

    public void enqueue(EventSubscription subscription, Object event) {
        PendingEvent pendingPost = PendingEvent.obtain(subscription, event);
        pendingPosts.enqueue(pendingPost);
        eventBus.getExecutorService().execute(this);
    }

    @Override
    public void run() {
        PendingEvent pendingPost = pendingPosts.poll();
        if (pendingPost == null) {
            // An empty queue here means runs outnumbered enqueues.
            throw new IllegalStateException("No pending post available");
        }
        eventBus.handlePendingEvent(pendingPost);
    }

}
