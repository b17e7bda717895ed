/*
 * Mutable holder of ListItem groups, where list stays null until assigned.
 */
package com.norveza.personal.data

class PersonalList {
    var list: List<ListItem>? = null

    override fun toString(): String {
        return "PersonalList(list=$list)"
    }
}
