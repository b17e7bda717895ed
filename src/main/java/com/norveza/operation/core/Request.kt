/*
 * Holds one action and the JSON params sent for it, and builds the payload that maps each action's
 * name to its params. Unless ignoreLastUpdateTime is set, the cached last-update time is written
 * into params at construction and again whenever a payload is built, so the newest cached value is
 * sent.
 */
package com.norveza.operation.core

import com.norveza.operation.Opera
import org.json.JSONObject

open class Request<T>(
        val action: Action<T>,
        val ignoreLastUpdateTime: Boolean = false
) {
    val params: JSONObject = JSONObject()

    init {
        if (!ignoreLastUpdateTime) {
            try {
                val lastUpdateTime = Opera.cacheManager.getLastUpdateTime(action)
                params.put("lastUpdateTime", lastUpdateTime)
            } catch (e: Exception) {
            }
        }
    }

    companion object {
        /**
         * A failure on one request is dropped so the others still go in. A repeated action name
         * overwrites the earlier entry.
         */
        fun collectParams(requests: List<Request<*>>): JSONObject {
            val params = JSONObject()
            for (request in requests) {
                try {
                    appendLastUpdateTime(request)
                    params.put(request.action.action, request.params)
                } catch (e: Exception) {
                }
            }
            return params
        }

        fun toJson(request: Request<*>): JSONObject {
            val params = JSONObject()
            try {
                appendLastUpdateTime(request)
                params.put(request.action.action, request.params)
            } catch (e: Exception) {
            }
            return params
        }

        /**
         * Every failure here is swallowed, so the request is sent without lastUpdateTime rather
         * than aborting.
         */
        private fun appendLastUpdateTime(request: Request<*>) {
            if (!request.ignoreLastUpdateTime) {
                try {
                    val lastUpdateTime = Opera.cacheManager.getLastUpdateTime(request.action)
                    request.param("lastUpdateTime", lastUpdateTime)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Returns this so that calls can be chained.
     */
    fun param(key: String, value: Any?): Request<T> {
        try {
            params.put(key, value)
        } catch (e: Exception) {
        }
        return this
    }
}
