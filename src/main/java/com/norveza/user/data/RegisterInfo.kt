/*
 * Registration result with token, user id and an Int flag defaulting to 0.
 */
package com.norveza.user.data

data class RegisterInfo(
    val isOldToNewUserId: Int = 0,
    val token: String? = null,
    val userId: String? = null
)
