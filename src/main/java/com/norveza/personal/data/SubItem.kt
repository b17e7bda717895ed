package com.norveza.personal.data

/**
 * One entry of a personal page group as the server's "mine" page sends it.
 */
class SubItem {
    var needLogin: Boolean = false
    var title: String? = null
    var subtitle: String? = null
    var url: String? = null
    var icon: String? = null
    var rightText: String? = null
    var rightIcon: String? = null
    var actionType: String? = null
    var actionText: String? = null

    override fun toString(): String {
        return "SubItem(title=$title, url=$url)"
    }
}
