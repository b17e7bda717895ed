/*
 * Callbacks that deliver the personal page's loaded header, list items and proto string.
 */
package com.norveza.personal

import com.norveza.personal.data.HeaderItem

interface PersonalView {
    fun onHeaderLoaded(headerItem: HeaderItem)
    fun onItemsLoaded(items: List<Any>)
    fun onProtoLoaded(proto: String)
}
