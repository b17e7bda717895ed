/*
 * Profile basics. love is mutable and defaults to 0, and NetUserInfo converts it to a string code.
 */
package com.norveza.user.data

data class UserBaseInfo(
    val gender: String? = null,
    val nickname: String? = null,
    val photoUrl: String? = null,
    var love: Int = 0,
)
