/*
 * Contract for one-key phone binding and login; both answer through a listener and default the
 * source to "ym".
 */
package com.norveza.user.data

import com.norveza.base.OnResultListener

interface UserRepo {
    fun oneKeyBind(
        token: String,
        src: String = "ym",
        onResultListener: OnResultListener<String>
    )

    fun oneKeyLogin(
        token: String,
        src: String = "ym",
        onResultListener: OnResultListener<UserInfo>
    )
}
