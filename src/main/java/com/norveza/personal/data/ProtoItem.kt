/*
 * Titled module of string items, where moduleId starts at zero and title and items at null.
 */
package com.norveza.personal.data

class ProtoItem {
    var title: String? = null
    var moduleId: Int = 0
    var items: List<String>? = null

    override fun toString(): String {
        return "ProtoItem(title=$title, moduleId=$moduleId, items=$items)"
    }
}
