/*
 * Runs a single request through the shared fetch cycle and turns its response into that request's
 * own result type. The init block fills the base class's resources and requests, which the fetch
 * and pretreatment steps read later.
 */
package com.norveza.operation.core

import com.norveza.operation.Opera
import org.json.JSONObject

class OneWorkFlow<T>(
    private val request: Request<T>,
    path: String
) : WorkFlow<T>(path) {

    init {
        resources = Request.toJson(request)
        requests = listOf(request)
    }

    override fun parseResponse(actionJos: Map<Action<*>, JSONObject?>): T {
        var result: T? = null
        val actionJo: JSONObject? = getActionJo(actionJos, request)
        if (actionJo != null) {
            val parser = Opera.findResponseParser(request.action)
            if (parser != null) {
                result = parser.parse(actionJo)
            }

            // The JSON is saved even when it came from the cache fallback. The result is null when
            // no parser is registered.
            Opera.cacheManager.save(request.action, actionJo.toString(), result)
            Opera.logger.log("OneWorkFlow: parse responses: $result")
        }

        return (result as T)
    }
}
