/*
 * Single-method callback that receives a Resource of T or of any subtype of T.
 */
package com.norveza.base

fun interface OnResultListener <T> {
    fun onResult(resource: Resource<out T>)
}
