/*
 * Wraps a multi-action outcome: a success flag plus per-action results, read by action and giving
 * null when the action is absent.
 */
package com.norveza.operation.core

class Result(
        val succeed: Boolean,
        private val results: Map<Action<*>, Any?>
) {

    operator fun <T> get(action: Action<T>): T? {
        var result: T? = null
        try {
            @Suppress("UNCHECKED_CAST")
            result = results[action] as? T
        } catch (e: Exception) {
        }

        return result
    }
}
