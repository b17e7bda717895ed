/*
 * Mutable group of SubItem entries tagged by a type string, where items may be null.
 */
package com.norveza.personal.data

class ListItem {
    var type: String = ""
    var items: List<SubItem>? = null

    override fun toString(): String {
        return "ListItem(type='$type', items=$items)"
    }
}
