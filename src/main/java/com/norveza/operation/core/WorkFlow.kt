/*
 * Drives one fetch cycle. It builds the payload from the subclass's resources, sends it through
 * the configured fetcher, splits the reply per action, and then lets the subclass parse it.
 * Subclasses must assign requests and resources before sync runs, because both are lateinit. sync
 * blocks the caller, while async runs sync on a worker thread and delivers the value on the main
 * thread.
 */
package com.norveza.operation.core

import com.norveza.operation.Opera
import org.json.JSONObject

abstract class WorkFlow<T>(private val path: String) {
    companion object {
        fun ofRequests(requests: List<Request<*>>, path: String): WorkFlow<Result> = MultiWorkFlow(requests, path)

        fun <T> ofRequest(request: Request<T>, path: String): WorkFlow<T> = OneWorkFlow(request, path)
    }

    /**
     * Set by subclasses in init. startFetch may add the extra request to this list, so that
     * pretreatment also covers it.
     */
    protected lateinit var requests: List<Request<*>>
    protected lateinit var resources: JSONObject

    private var appendExtraRequest = false

    fun appendExtraRequest(): WorkFlow<T> {
        this.appendExtraRequest = true
        return this
    }

    fun sync(): T {
        val response = startFetch()
        Opera.logger.log("WorkFlow: fetch resources finished with response: $response")
        return parseResponse(responsePretreated(response))
    }

    @JvmOverloads
    fun async(onResultListener: OnResultListener<T>? = null) {
        Opera.executors.workerThread()
            .execute {
                val data = sync()
                Opera.executors.mainThread()
                    .execute {
                        onResultListener?.onResult(data)
                    }
            }
    }

    private fun startFetch(): JSONObject? {
        val params = JSONObject()
        try {
            params.put("resources", resources)
        } catch (e: Exception) {
        }

        // The extra request's params sit beside the resources entry in the payload, not inside it.
        if (appendExtraRequest) {
            val extraRequest = Opera.extraRequest
            if (extraRequest != null) {
                try {
                    params.put(extraRequest.action.action, extraRequest.params)
                } catch (e: Exception) {
                }

                this.requests = this.requests + extraRequest
            }
        }

        return try {
            Opera.logger.log("WorkFlow: start fetch resources with requests: $params")

            // path is used only when the fetcher implements PathFetcher. Otherwise it is ignored.
            if (path.isNotEmpty() && Opera.fetcher is PathFetcher) {
                (Opera.fetcher as PathFetcher).fetch(params, path)
            } else {
                Opera.fetcher.fetch(params)
            }
        } catch (e: Exception) {
            // Any fetch exception becomes null. Pretreatment turns that into null entries for
            // every request, so parsing falls back to the cache.
            null
        }
    }

    private fun responsePretreated(resp: JSONObject?): Map<Action<*>, JSONObject?> {
        return ResponsePretreatment().pretreat(resp, requests)
    }

    /**
     * Prefers the fresh per-action JSON. When that is null (no response, noUpdate, delete or a
     * missing key), it parses the cached string instead. An empty or unparsable cached string
     * gives null.
     */
    protected fun getActionJo(actionJos: Map<Action<*>, JSONObject?>, request: Request<*>): JSONObject? {
        var result: JSONObject? = actionJos[request.action]
        if (result == null) {
            // fall back to the cached response of this action
            val actionJsonString = Opera.cacheManager.load(request.action).first
            if (!actionJsonString.isNullOrEmpty()) {
                try {
                    result = JSONObject(actionJsonString)
                } catch (e: Exception) {
                }
            }
        }
        return result
    }

    protected abstract fun parseResponse(actionJos: Map<Action<*>, JSONObject?>): T
}
