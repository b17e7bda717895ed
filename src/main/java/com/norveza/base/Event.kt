package com.norveza.base

/**
 * 一次性事件：LiveData 的值只交给第一个取它的观察者（见 EventObserver）
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }
}
