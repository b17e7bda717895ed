/*
 * Turns a typed HTTP callback into a Resource for the listener. A success-status result becomes a
 * success carrying its data, and any other result becomes an error built from its status and
 * message.
 */
package com.norveza.base

import com.norveza.controller.network.data.HttpResult
import com.norveza.controller.network.response.HttpException
import com.norveza.controller.network.typedcallback.TypedCallback

class Async2ResourceCallback2(private val onResultListener: OnResultListener<Any?>): TypedCallback<Any?>() {
    override fun onSuccess(result: HttpResult<Any?>) {
        val resource = if (result.isSuccessStatus) {
            Resource.success(result.data)
        } else Resource.error(result.status ?: "", result.message ?: "")
        onResultListener.onResult(resource)
    }

    override fun onFailure(httpException: HttpException) {
        // The exception's code is kept, but its message is replaced by a fixed network-error
        // prompt.
        onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
    }
}
