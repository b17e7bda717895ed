/*
 * Type-tagged request id; equality is per instance, because equals is not overridden.
 */
package com.norveza.operation.core

/**
 * 请求标识符类，类型参数为该请求解析后的数据类型
 *
 *
 * action: 标识请求的唯一id
 */
class Action<T>(
    val action: String
) {
    override fun toString(): String {
        return "($action)"
    }
}
