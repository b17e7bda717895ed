/*
 * One account binding entry; any of its three fields stays null when not supplied.
 */
package com.norveza.user.data

data class BindInfo(
    val bindKey: String? = null,
    val bindName: String? = null,
    val bindType: String? = null
)
