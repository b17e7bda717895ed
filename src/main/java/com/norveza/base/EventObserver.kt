/*
 * Observes Event wrappers and passes each content to the callback only if it has not been handled
 * already.
 */
package com.norveza.base

import androidx.lifecycle.Observer

class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>) {
        event?.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
