/*
 * Splits a combined response into one JSON object per request action, keyed by action, and updates
 * the cache according to each object's resourceStatus. A null value in the returned map tells the
 * caller to fall back to whatever is cached.
 */
package com.norveza.operation.core

import com.norveza.operation.Opera
import org.json.JSONObject

class ResponsePretreatment {

    fun pretreat(resp: JSONObject?,
                 requests: List<Request<*>>
    ): Map<Action<*>, JSONObject?> {
        val result = mutableMapOf<Action<*>, JSONObject?>()
        // A failed or missing response still yields an entry for every request, each of them null.
        if (resp == null) {
            requests.forEach {
                result[it.action] = null
            }
            return result
        } else {
            requests.forEach {
                val actionJo = resp.optJSONObject(it.action.action)
                if (actionJo == null) {
                    result[it.action] = null
                } else {
                    // A missing resourceStatus counts as update. For example, {"timestamp": 5}
                    // stores 5 as the last-update time and passes the object on, while a missing
                    // timestamp stores 0.
                    when (actionJo.optString("resourceStatus", "update")) {
                        "update" -> {
                            Opera.logger.log("resource status for action: ${it.action} is [update], the response is: $actionJo")
                            Opera.cacheManager.saveLastUpdateTime(it.action, actionJo.optLong("timestamp"))
                            result[it.action] = actionJo
                        }

                        "noUpdate" -> {
                            Opera.logger.log("resource status for action: ${it.action} is [noUpdate], the response is ignored.")
                            result[it.action] = null
                        }

                        else -> {
                            Opera.logger.log("resource status for action: ${it.action} is [delete], the cached response will be removed.")

                            Opera.cacheManager.remove(it.action)

                            result[it.action] = null
                        }
                    }
                }
            }
            return result
        }
    }
}
