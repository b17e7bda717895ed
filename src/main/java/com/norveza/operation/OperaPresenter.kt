/*
 * Gives subclasses the single CacheManager instance held by Opera.
 */
package com.norveza.operation

import com.norveza.operation.core.CacheManager

abstract class OperaPresenter {
    protected val cacheManager: CacheManager = Opera.cacheManager
}
