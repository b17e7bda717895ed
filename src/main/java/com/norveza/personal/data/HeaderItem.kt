/*
 * Header data where nickname and isLogin have defaults, but isVip must always be passed.
 */
package com.norveza.personal.data

data class HeaderItem(val nickname: String = "", val isLogin: Boolean = false, val isVip: Boolean)
