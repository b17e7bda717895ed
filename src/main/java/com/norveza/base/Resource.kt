/*
 * Immutable result wrapper that pairs a State with optional data, code and message. Its factories
 * fill these fields consistently: success sets code "200", and only error carries a message.
 */
package com.norveza.base

data class Resource<out T>(val state: State, val data: T?, val code: String?, val msg: String?) {
    companion object {
        @JvmStatic
        fun <T> success(data: T?): Resource<T> {
            return Resource(State.SUCCESS, data, "200", null)
        }

        @JvmStatic
        fun <T> empty(): Resource<T> {
            return Resource(State.EMPTY, null, null, null)
        }

        @JvmStatic
        fun <T> error(code: String, msg: String): Resource<T> {
            return Resource(State.ERROR, null, code, msg)
        }

        @JvmStatic
        fun <T> loading(): Resource<T> {
            return Resource(State.LOADING, null, null, null)
        }
    }
}
