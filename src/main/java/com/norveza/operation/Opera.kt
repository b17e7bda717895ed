/*
 * Holds process-wide settings for request workflows: JSON parser, fetcher, disk cache, executors,
 * logger, a shared cache manager and a registry of response parsers keyed by action. fetcher and
 * diskCache have no default and throw if read before they are assigned. one and multi hand a
 * single request or a list to WorkFlow, passing an empty string as the path unless one is given.
 */
package com.norveza.operation

import com.norveza.operation.core.Action
import com.norveza.operation.core.CacheManager
import com.norveza.operation.core.DiskCache
import com.norveza.operation.core.Executors
import com.norveza.operation.core.Fetcher
import com.norveza.operation.core.JsonParser
import com.norveza.operation.core.Logger
import com.norveza.operation.core.Request
import com.norveza.operation.core.ResponseParser
import com.norveza.operation.core.Result
import com.norveza.operation.core.WorkFlow
import kotlin.properties.Delegates

object Opera {
    var jsonParser: JsonParser = JsonParser.DEFAULT_PARSER

    var fetcher: Fetcher by Delegates.notNull()

    var diskCache: DiskCache by Delegates.notNull()

    var executors: Executors = Executors()

    var logger: Logger = Logger.DEFAULT_LOGGER

    internal val cacheManager = CacheManager()
    var extraRequest: Request<*>? = null

    /**
     * Both += and putAll replace a parser already stored under the same action.
     */
    private val responseParsers: MutableMap<Action<*>, ResponseParser<*>> = mutableMapOf()

    fun <T> addResponseParser(action: Action<T>, parser: ResponseParser<T>) {
        responseParsers += action to parser
    }

    fun addResponseParsers(parsers: Map<Action<*>, ResponseParser<*>>) {
        responseParsers.putAll(parsers)
    }

    /**
     * Returns null when the action has no parser. Generics are erased, so the cast trusts that
     * each action was registered with a parser of its own type; addResponseParser enforces this
     * and addResponseParsers does not.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> findResponseParser(action: Action<T>): ResponseParser<T>? {
        return responseParsers[action] as? ResponseParser<T>
    }

    fun <T> one(request: Request<T>): WorkFlow<T> = WorkFlow.ofRequest(request, "")

    fun <T> one(path: String, request: Request<T>): WorkFlow<T> = WorkFlow.ofRequest(request, path)

    fun multi(requests: List<Request<*>>): WorkFlow<Result> = WorkFlow.ofRequests(requests, "")

    fun multi(path: String, requests: List<Request<*>>): WorkFlow<Result> = WorkFlow.ofRequests(requests, path)
}
