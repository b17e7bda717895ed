/*
 * Turns one action's response JSON into its typed result, or null.
 */
package com.norveza.operation.core

import org.json.JSONObject

fun interface ResponseParser<T> {

    fun parse(resp: JSONObject): T?
}
