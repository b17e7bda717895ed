/*
 * Pairs a possibly absent network user record with optional VIP data.
 */
package com.norveza.user.data

data class UserInfoAndVipUser(
    val userInfo: NetUserInfo?,
    val vipInfo: VipUser? = null
)
