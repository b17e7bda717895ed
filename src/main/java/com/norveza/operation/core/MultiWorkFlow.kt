/*
 * Runs several requests as one call. The init merges their params, and parseResponses walks the
 * requests in order, parses each one's JSON with the parser registered for its action, caches both
 * the JSON and the object, and collects the objects.
 */
package com.norveza.operation.core

import com.norveza.operation.Opera

import java.util.LinkedHashMap

import org.json.JSONObject

/**
 * 多个请求的实现流
 */
internal class MultiWorkFlow(
    requests: List<Request<*>>,
    path: String
) : WorkFlow<Result>(path) {

    init {
        this.resources = Request.collectParams(requests)
        this.requests = requests
    }

    override fun parseResponse(actionJos: Map<Action<*>, JSONObject?>): Result {
        return parseResponses(actionJos)
    }

    protected fun parseResponses(actionJos: Map<Action<*>, JSONObject?>): Result {
        val results = LinkedHashMap<Action<*>, Any?>()
        for (request in this.requests) {
            val jo = getActionJo(actionJos, request)
            // Requests with no JSON in the response are skipped and leave their cache entries
            // untouched.
            if (jo != null) {
                var `object`: Any? = null
                try {
                    val parser = Opera.findResponseParser(request.action)
                    if (parser != null) {
                        `object` = parser.parse(jo) // 数据缓存对象
                    }
                } catch (e: Exception) {
                    // 解析失败时仍缓存json字符串，对象为null
                }

                Opera.cacheManager.save(request.action, jo.toString(), `object`)
                results[request.action] = `object`
            }
        }
        Opera.logger.log("MultiWorkFlow: parse responses: isSuccess: "
                + !results.isEmpty() + ", responses: "
                + results)
        // Success means at least one request got JSON, even if every parsed object is null.
        return Result(!results.isEmpty(), results)
    }

}
