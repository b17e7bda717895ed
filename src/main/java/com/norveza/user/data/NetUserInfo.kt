/*
 * Network form of a user, converted into UserInfo with every nullable value replaced by a default.
 * The binding list is searched by bindType. Only the first entry of each type counts, so
 * duplicates are ignored. A missing list or a missing type yields an empty string.
 */
package com.norveza.user.data

// bindType "1" marks the phone binding, "2" the WeChat binding.
data class NetUserInfo(
    val bindInfo: List<BindInfo>? = null,
    val isNew: Boolean = false,
    val token: String? = null,
    val userBaseInfo: UserBaseInfo? = null,
    val userId: String? = null
) {
    /**
     * Takes bindName, not bindKey, from the first type "1" entry.
     */
    fun getPhone(): String {
        return bindInfo?.firstOrNull { it.bindType == "1" }?.bindName ?: ""
    }

    /**
     * Returns the bindKey of the first type "2" entry, or "" if there is none.
     */
    fun getWechatKey(): String {
        return bindInfo?.firstOrNull { it.bindType == "2" }?.bindKey ?: ""
    }


    fun getWechatName(): String {
        return bindInfo?.firstOrNull { it.bindType == "2" }?.bindName ?: ""
    }


    /**
     * Nulls become "". A missing love becomes 0 and is passed to toPreferenceGender as "0"; for
     * example, love = 2 is passed as "2".
     */
    fun toUserInfo(): UserInfo {
        return UserInfo(
            userId = userId ?: "",
            token = token ?: "",
            isNew = isNew,
            nickname = userBaseInfo?.nickname ?: "",
            proto = userBaseInfo?.photoUrl ?: "",
            gender = (userBaseInfo?.gender ?: "").toGender(),
            preferenceGender = (userBaseInfo?.love ?: 0).toString().toPreferenceGender(),
            phone = getPhone(),
            wechatKey = bindInfo?.firstOrNull { it.bindType == "2" }?.bindKey ?: "",
            wechatName = bindInfo?.firstOrNull { it.bindType == "2" }?.bindName ?: ""
        )
    }
}
