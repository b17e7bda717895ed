/*
 * Mutable holder for TabItem entries, null until set, with a readable toString.
 */
package com.norveza.personal.data

class PersonalTabs {
    var tab: List<TabItem>? = null
    override fun toString(): String {
        return "PersonalTabs(tab=$tab)"
    }
}
