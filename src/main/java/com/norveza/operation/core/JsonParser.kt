/*
 * Converts a JSON string into an object of a given class; the default implementation uses
 * fastjson.
 */
package com.norveza.operation.core

import com.alibaba.fastjson.JSON

/**
 * JSONObject转换为后续使用的Json 或者Java bean
 */
interface JsonParser {

    /**
     * 将json字符串转换为Java bean
     *
     * @return java bean
     */
    fun <T> fromJson(jsonStr: String, clazz: Class<T>): T?

    companion object {

        internal val DEFAULT_PARSER = DefaultParser()

        internal class DefaultParser : JsonParser {

            override fun <T> fromJson(jsonStr: String, clazz: Class<T>): T? {
                // Any parse exception is swallowed and returned as null, so callers cannot tell
                // bad input from a null result.
                return try {
                    JSON.parseObject(jsonStr, clazz)
                } catch (e: Exception) {
                    null
                }

            }
        }

    }

}
