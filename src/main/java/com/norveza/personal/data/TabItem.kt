package com.norveza.personal.data

/**
 * One header cell of the personal page as the server's "mine" page sends it.
 */
class TabItem {
    var needLogin: Boolean = false
    var title: String? = null
    var num: String? = null
    var url: String? = null
    var pop: String? = null
    var icon: String? = null
    var actionType: String? = null
    var actionText: String? = null

    override fun toString(): String {
        return "TabItem(title=$title, num=$num, url=$url)"
    }
}
