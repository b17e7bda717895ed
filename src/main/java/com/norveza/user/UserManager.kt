/*
 * Static accessors for Java and Kotlin callers that forward user id, token, profile and login
 * state to the repository instance obtained lazily on first use.
 */
package com.norveza.user

import com.norveza.user.data.UserInfo
import com.norveza.user.data.UserRepository

object UserManager {
    private val userRepository by lazy {
        UserRepository.obtain()
    }

    @JvmStatic
    fun getUserId(): String {
        return userRepository.userId
    }

    @JvmStatic
    fun getToken(): String {
        return userRepository.token
    }

    @JvmStatic
    fun getUserInfo(): UserInfo {
        return userRepository.userInfo
    }

    @JvmStatic
    fun isLogin(): Boolean {
        return userRepository.isLogin
    }

}
