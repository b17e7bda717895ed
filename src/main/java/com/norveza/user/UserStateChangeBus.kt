package com.norveza.user

/**
 * Description: 用户登录状态变更数据结构
 */
data class UserStateChangeBus(
    val isLogin: Boolean,
    val oldUserId: String,
    val newUserId: String,
    val token: String
)
