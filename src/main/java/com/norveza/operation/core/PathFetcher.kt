/*
 * Extends Fetcher with a fetch that targets an explicit server path.
 */
package com.norveza.operation.core

import java.io.IOException

import org.json.JSONObject

interface PathFetcher : Fetcher {

    @Throws(IOException::class)
    fun fetch(params: JSONObject, path: String): JSONObject
}
