/*
 * Mutable record of one user's id, session token, profile, phone and WeChat binding.
 */
package com.norveza.user.data

data class UserInfo(
    var userId: String,
    var token: String,
    var isNew: Boolean,
    var nickname: String,
    var proto: String,
    var gender: Gender,
    var preferenceGender: PreferenceGender,
    var phone: String,
    var wechatKey: String,
    var wechatName: String
)
