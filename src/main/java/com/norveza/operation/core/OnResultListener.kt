package com.norveza.operation.core

/**
 * Callback that receives the converted result of a request.
 */
fun interface OnResultListener<in T> {

    /**
     * 返回转换后的结果
     *
     * @param t 转换后的结果
     */
    fun onResult(t: T?)

}
