/*
 * Logout payload holding an optional profile and user id, both null when missing.
 */
package com.norveza.user.data

data class LogoutInfo(
    val userBaseInfo: UserBaseInfo? = null,
    val userId: String? = null
)
