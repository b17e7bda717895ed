/*
 * Converts between UserInfo and the current account row that AccountDao holds, and forwards
 * single-field edits to it. getUserInfo returns null whenever getCurrentDbUser does, while
 * getDefaultUserInfo gives a placeholder. saveUserInfo builds a fresh row from every UserInfo
 * field and picks one of two DAO save paths. Gender and PreferenceGender are unwrapped to their
 * stored codes on the way in and parsed back on the way out.
 */
package com.norveza.user.data

import com.norveza.account2.AccountManagerProvider
import com.norveza.database.dao.impl.AccountDao
import com.norveza.database.model.DbUserInfo
import com.norveza.model.bean.gson.AccountMonthlyInfo

class UserLocalService {

    /**
     * Null text columns become empty strings, and isNew is always false here. preferenceGender is
     * turned into text before parsing, so only the texts "0", "1" and "2" select NONE, MAN or
     * WOMAN; any other text gives CLASSIC.
     */
    public fun getUserInfo(): UserInfo? {
        val user = getCurrentDbUser()
        return if (user != null) UserInfo(
            user.userId ?: "",
            user.token,
            false,
            user.nickName ?: "",
            user.head ?: "",
            (user.gender ?: "").toGender(),
            "${user.preferenceGender}".toPreferenceGender(),
            user.mobile ?: "",
            user.wechatKey ?: "",
            user.wechatName ?: ""
        ) else null
    }

    public fun getCurrentDbUser(): DbUserInfo? {
        return AccountDao.getInstance().currentUser
    }

    /**
     * Uses the 8000000 id that UserRepository tests to decide that registration is still pending,
     * and a blank token, so isLogin reads false for this record.
     */
    public fun getDefaultUserInfo(): UserInfo {
        return UserInfo(
            "8000000",
            "",
            false,
            "",
            "",
            Gender.NONE,
            PreferenceGender.NONE,
            "",
            "",
            ""
        )
    }

    fun updateUidAndToken(userId: String, token: String?) {
        AccountDao.getInstance().updateUidAndToken(userId, token)
    }

    /**
     * Same as updateUidAndToken, but the DAO method also drops VIP data; UserRepository.logout
     * goes through this one.
     */
    fun updateUidAndTokenAndRemoveVip(userId: String, token: String?) {
        AccountDao.getInstance().updateUidAndTokenAndRemoveVip(userId, token)
    }

    /**
     * When isSave is true the row goes to AccountDao.saveUserInfo, otherwise to saveLoginUserInfo.
     * UserRepository passes true after a profile fetch and false after a login.
     */
    fun saveUserInfo(userInfo: UserInfo, isSave: Boolean) {
        val dbUserInfo = DbUserInfo().apply {
            with(userInfo) {
                this@apply.userId = this.userId
                this@apply.token = this.token
                this@apply.gender = this.gender.gender
                this@apply.preferenceGender =this.preferenceGender.prefGender
                this@apply.nickName = this.nickname
                this@apply.head = this.proto
                this@apply.mobile = this.phone
                this@apply.wechatKey = this.wechatKey
                this@apply.wechatName = this.wechatName
                // For example, the token "abc" gives 1, while an empty or all-whitespace token
                // gives 0.
                this@apply.loginState = if (this.token.isNotBlank()) 1 else 0
                // A signed-in user is a normal user (state 1), as AccountUtil.isLoggedIn reads it.
                this@apply.userState = this@apply.loginState
            }
        }

        if (isSave) {
            AccountDao.getInstance().saveUserInfo(dbUserInfo)
        } else {
            AccountDao.getInstance().saveLoginUserInfo(dbUserInfo)
        }
    }

    fun resetToken(token: String) {
        AccountDao.getInstance().resetToken(token)
    }

    fun updateNickname(nickname: String) {
        AccountDao.getInstance().updateNickname(nickname)
    }

    fun updateGender(gender: Gender) {
        AccountDao.getInstance().updateGender(gender.gender)
    }

    fun updateProto(proto: String) {
        AccountDao.getInstance().updateProto(proto)
    }

    fun updatePreferenceGender(prefGender: PreferenceGender) {
        AccountDao.getInstance().updatePreferenceGender(prefGender.prefGender)
    }

    fun updateWechat(bindKey: String, bindName: String) {
        AccountDao.getInstance().updateWechat(bindKey, bindName)
    }

    fun updatePhone(phone: String) {
        AccountDao.getInstance().updatePhone(phone)
    }

    /**
     * Does nothing when there is no current row; otherwise it converts endTime and monthlyType
     * into AccountMonthlyInfo for the account manager.
     */
    fun updateVipUser(vipUser: VipUser) {
        val dbUser = getCurrentDbUser()
        if (dbUser != null) {
            val monthlyInfo = AccountMonthlyInfo().apply {
                this.expiredTime = vipUser.endTime
                setMonthlyType(vipUser.monthlyType)
            }
            AccountManagerProvider.getInstance().updateAccountMonthly(dbUser, monthlyInfo, null)
        }
    }
}
