/*
 * Logging hook for the operation module; the default writes each message at debug level under the
 * tag Opera_Logger.
 */
package com.norveza.operation.core

import android.util.Log

/**
 * 日志输出接口
 */
interface Logger {

    /**
     * 输出日志信息
     */
    fun log(msg: String)

    companion object {

        internal val DEFAULT_LOGGER = DefaultLogger()

        internal class DefaultLogger : Logger {

            override fun log(msg: String) {
                Log.d("Opera_Logger", msg)
            }
        }

    }

}
