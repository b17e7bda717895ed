/*
 * Process-wide singleton that keeps the current user in a cached UserInfo, backed by the local
 * account row, and keeps that cache in step with the server. Most network methods dispatch a
 * request and wrap the HttpResult into a Resource. On success they update the cached object in
 * place, then the local store through UserLocalService, then tell the caller through its
 * OnResultListener. Logins first make sure the device is registered, which is tracked by a
 * has_register flag in shared preferences. After a user switch, the repository saves the id and
 * token into CommonParams and posts a UserStateChangeBus event.
 */
package com.norveza.user.data

import com.bravadex.android.utils.SharedPrefsUtils
import com.bravadex.android.utils.event.bus.EventBus
import com.norveza.account2.AccountManagerImpl
import com.norveza.account2.AccountManagerProvider
import com.norveza.analytics.TrackerManager
import com.norveza.base.OnResultListener
import com.norveza.base.Resource
import com.norveza.base.State
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager
import com.norveza.common.CommonParams
import com.norveza.controller.network.builder.PostRequest
import com.norveza.controller.network.data.HttpResult
import com.norveza.controller.network.response.HttpException
import com.norveza.controller.network.typedcallback.TypedCallback
import com.norveza.user.UserStateChangeBus

class UserRepository private constructor(): UserRepo {

    /**
     * All three read through the userInfo getter, so any of them may query the local store.
     * isLogin is true for any non-blank token.
     */
    val userId get() = userInfo.userId
    val token get() = userInfo.token
    val isLogin get() = token.isNotBlank()

    /**
     * Every request below comes from remoteService, and every persisted change goes through
     * localService.
     */
    private val localService = UserLocalService()
    private val remoteService = UserService()

    companion object {
        // Shared-preferences file that holds the has_register flag and last_login_type.
        private const val SP_NAME = "sqlite_account"

        // Cached current user, shared by the whole class and changed in place by the callbacks
        // below. It is null until userInfo first loads it, and fetchUserInfo sets it back to null
        // to force a reload.
        private var _userInfo: UserInfo? = null

        @JvmStatic
        fun obtain(): UserRepository = userRepository

        // Built on the first obtain() call; synchronized lazy means concurrent first calls get the
        // same instance.
        private val userRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UserRepository()
        }
    }

    /**
     * Reloads the cache from the local row when it is empty or still holds the placeholder id. It
     * falls back to getDefaultUserInfo when no row exists, so the getter never returns null. While
     * the placeholder is cached, every read queries the local store again until a registered id
     * appears.
     */
    val userInfo: UserInfo get() {
        // "8000000" marks a user that has not been registered yet
        if (_userInfo == null || _userInfo!!.userId == "8000000") {
            _userInfo = localService.getUserInfo()
        }
        if (_userInfo == null) {
            _userInfo = localService.getDefaultUserInfo()
        }

        return _userInfo ?: localService.getDefaultUserInfo()
    }


    /**
     * Starts registration with a no-op listener if the cached id is the placeholder or the flag is
     * unset. registerOrUpgrade returns at once when the flag is set, so a placeholder id with the
     * flag already set sends no request.
     */
    fun checkRegisterSuccessful() {
        val isRegisterd = SharedPrefsUtils.getBoolean2(SP_NAME, "has_register", false)
        if (userInfo.userId == "8000000" || !isRegisterd) {
            registerOrUpgrade(OnResultListener<Any> {})
        }
    }

    /**
     * Reports success without any request once has_register is set. Otherwise, a server success
     * with a non-blank userId updates state, bookmarks and events, then the cache, the local row,
     * the flag and the tracker, in that order. A missing body or a blank userId gives an error
     * with empty code and message, and a server error is passed on unchanged.
     */
    fun registerOrUpgrade(onResultListener: OnResultListener<Any>) {
        val isRegisterd = SharedPrefsUtils.getBoolean2(SP_NAME, "has_register", false)
        if (isRegisterd) {
            onResultListener.onResult(Resource.success(null))
            return
        }

        remoteService.registerOrUpgrade().dispatch(object : TypedCallback<RegisterInfo>() {
            override fun onSuccess(result: HttpResult<RegisterInfo>) {
                // The with receiver is this Resource, so state, data, code and msg in the block
                // refer to it. Inside data?.run, userId and token are the RegisterInfo fields.
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    if (state == State.SUCCESS) {
                        data?.run {
                            if (userId.isNullOrBlank()) {
                                onResultListener.onResult(Resource.error("", ""))
                            } else {
                                // Must run before the cache changes, because
                                // sendEventAndConfigState compares the new id with the
                                // still-cached old one to decide whether to move bookmarks and
                                // post the event.
                                sendEventAndConfigState(userId, token)
                                // Changes the cache only if it is already loaded; an unloaded
                                // cache is rebuilt later from the row written just below. A null
                                // token is stored as empty.
                                UserRepository._userInfo?.userId = userId
                                UserRepository._userInfo?.token = token ?: ""

                                localService.updateUidAndToken(userId, token)
                                // Set only after the local row holds the new id, so later checks
                                // skip registration.
                                SharedPrefsUtils.putBoolean(SP_NAME, "has_register", true)

                                TrackerManager.getInstance().setUserId(userId)

                                onResultListener.onResult(Resource.success(null))
                            }
                        } ?: onResultListener.onResult(Resource.error("", ""))
                    } else {
                        // The server's error Resource reaches the caller as a copy, with its code
                        // and message unchanged.
                        onResultListener.onResult(copy())
                    }
                }
            }

            override fun onFailure(httpException: HttpException) {
                // Transport failures keep the exception code, or empty when it is null, and always
                // carry the same fixed network-error message; every request in this class handles
                // failure this way.
                onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
            }
        })
    }

    /**
     * The type strings handed to doLogin are the values that lastLoginType later returns.
     */
    override fun oneKeyLogin(token: String, src: String, onResultListener: OnResultListener<UserInfo>) {
        return doLogin("onekey", remoteService.loginWithToken(token, src), onResultListener)
    }

    fun phoneLogin(phone: String, vcode: String, onResultListener: OnResultListener<UserInfo>) {
        return doLogin("phone", remoteService.loginWithVcode(phone, vcode), onResultListener)
    }

    fun thirdLogin(
        thirdType: UserService.ThirdType,
        thirdId: String,
        thirdToken: String,
        thirdName: String,
        thirdPic: String,
        onResultListener: OnResultListener<UserInfo>
    ) {
        // Recorded as "wechat" whatever thirdType is passed.
        return doLogin(
            "wechat",
            remoteService.loginWithThird(thirdType, thirdId, thirdToken, thirdName, thirdPic),
            onResultListener
        )
    }

    /**
     * Sends the current token. On a success with a body, it syncs bookmarks for the current row,
     * then switches the cache and local row to the userId the server returns with a blank token
     * and removes VIP data. Finally it posts a logged-out event that carries the previous id. A
     * success without a body gives an error with empty code and message.
     */
    fun logout(onResultListener: OnResultListener<Any>) {
        remoteService.logout(token).dispatch(object : TypedCallback<LogoutInfo>() {
            override fun onSuccess(result: HttpResult<LogoutInfo>) {
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    if (state == State.SUCCESS) {
                        if (data == null) {
                            onResultListener.onResult(Resource.error("", ""))
                        } else {
                            // Bookmarks are synced while the row still holds the logged-in user,
                            // before its id and token are replaced.
                            localService.getCurrentDbUser()?.let {
                                AccountManagerImpl.syncBookmarks(it)
                            }

                            data?.let {
                                // The snapshot must be taken before the in-place changes below, so
                                // that the event can still carry the previous user id; it is null
                                // when nothing was cached.
                                val oldUserInfo = _userInfo?.copy()
                                // Overwrites the cached id only when the server returns a
                                // different one; a null id is stored as empty.
                                if (it.userId != userId) {
                                    _userInfo?.userId = it.userId ?: ""
                                }
                                _userInfo?.token = ""

                                localService.updateUidAndTokenAndRemoveVip(
                                    it.userId ?: "",
                                    ""
                                )

                                // The NoDiff variant posts even when the id is unchanged, and
                                // because the token is blank, the event reports a logged-out
                                // state.
                                sendEventAndConfigStateNoDiff(oldUserInfo, it.userId ?: "", "")

                                onResultListener.onResult(Resource.success(null))
                            }
                        }
                    } else {
                        onResultListener.onResult(Resource.error(code ?: "", msg ?: ""))
                    }
                }
            }

            override fun onFailure(httpException: HttpException) {
                onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
            }
        })
    }

    /**
     * Replaces the token in the cache, the local row and CommonParams, and keeps the user id. Code
     * 40110003 triggers logout with a no-op listener, whether it comes as the server status or as
     * the exception code; every other failure is ignored.
     */
    fun refreshToken() {
        remoteService.refreshToken().dispatch(object : TypedCallback<RefreshedToken>() {
            override fun onSuccess(result: HttpResult<RefreshedToken>) {
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    if (state == State.SUCCESS) {
                        data?.run {
                            // Here refreshToken is the RefreshedToken field, not this method. A
                            // null value becomes an empty token, which makes isLogin false.
                            val newToken = refreshToken ?: ""
                            _userInfo?.token = newToken

                            localService.resetToken(newToken)

                            // Old and new ids are the same here, so sendEventAndConfigState only
                            // saves the token to CommonParams and posts no event.
                            sendEventAndConfigState(this@UserRepository.userId, newToken)
                        }
                    } else if (state == State.ERROR && code == "40110003") {
                        logout(OnResultListener<Any> {})
                    }
                }
            }

            override fun onFailure(httpException: HttpException) {
                if (httpException.code == "40110003") {
                    logout(OnResultListener<Any> {})
                }
            }
        })
    }


    /**
     * Passes the wrapped Resource straight to the listener and changes no local state.
     */
    fun sendVCode(phone: String, type: UserService.VCodeType, onResultListener: OnResultListener<Any>) {
        remoteService.sendVcode(phone, type).dispatch(object : TypedCallback<Any>() {
            override fun onSuccess(result: HttpResult<Any>) {
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    onResultListener.onResult(this)
                }
            }

            override fun onFailure(httpException: HttpException) {
                onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
            }
        })
    }

    /**
     * Same pass-through as sendVCode: the listener gets the Resource as is, and nothing is cached
     * or stored.
     */
    fun checkVCodeBeforeChangePhone(vcode: String, onResultListener: OnResultListener<Any>) {
        remoteService.checkVcode(vcode).dispatch(object : TypedCallback<Any>() {
            override fun onSuccess(result: HttpResult<Any>) {
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    onResultListener.onResult(this)
                }
            }

            override fun onFailure(httpException: HttpException) {
                onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
            }
        })
    }

    /**
     * Replaces local state with the server's profile and returns it with the VIP data. It branches
     * on data, not state, so a server error, which carries null data, reports its code and
     * message. A success whose userInfo is null reports an empty error.
     */
    fun fetchUserInfo(onResultListener: OnResultListener<Pair<UserInfo, VipUser>>) {
        remoteService.getUserData().dispatch(object : TypedCallback<UserInfoAndVipUser>() {
            override fun onSuccess(result: HttpResult<UserInfoAndVipUser>) {
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    if (data != null) {
                        // The with receiver becomes the converted UserInfo, so this below is the
                        // new user, while data!! still reaches the Resource.
                        with (data!!.userInfo?.toUserInfo()) {
                            if (this != null) {
                                // Cleared rather than assigned, so the next userInfo read rebuilds
                                // the cache from the row saved on the next line.
                                _userInfo = null
                                localService.saveUserInfo(this, true)
                                data!!.vipInfo?.let {
                                    localService.updateVipUser(it)
                                }
                                // VipUser(0, 0L) stands in for absent VIP data in the result, and
                                // nothing is stored locally for it.
                                onResultListener.onResult(Resource.success(Pair(this, data!!.vipInfo ?: VipUser(0, 0L))))
                            } else {
                                onResultListener.onResult(Resource.error("", ""))
                            }
                        }
                    } else {
                        onResultListener.onResult(Resource.error(code ?: "", msg ?: ""))
                    }
                }
            }

            override fun onFailure(httpException: HttpException) {
                onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
            }
        })
    }

    /**
     * Success is judged by a non-null response body. The cache, if loaded, and the local row take
     * the requested nickname, not any value the server returns.
     */
    fun updateNickname(nickname: String, onResultListener: OnResultListener<String>) {
        remoteService.updateUserInfo(nickname = nickname).dispatch(object : TypedCallback<NetUserInfo>() {
            override fun onSuccess(result: HttpResult<NetUserInfo>) {
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    if (data != null) {
                        _userInfo?.nickname = nickname

                        localService.updateNickname(nickname)

                        onResultListener.onResult(Resource.success(nickname))
                    } else {
                        onResultListener.onResult(Resource.error(code ?: "", msg ?: ""))
                    }
                }
            }

            override fun onFailure(httpException: HttpException) {
                onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
            }
        })
    }

    /**
     * Same pattern as updateNickname: the gender code is sent, and on a non-null body the
     * requested Gender is cached, stored and returned.
     */
    fun updateGender(gender: Gender, onResultListener: OnResultListener<Gender>) {
        remoteService.updateUserInfo(sex = gender.gender).dispatch(object : TypedCallback<NetUserInfo>() {
            override fun onSuccess(result: HttpResult<NetUserInfo>) {
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    if (data != null) {
                        _userInfo?.gender = gender

                        localService.updateGender(gender)

                        onResultListener.onResult(Resource.success(gender))
                    } else {
                        onResultListener.onResult(Resource.error(code ?: "", msg ?: ""))
                    }
                }
            }

            override fun onFailure(httpException: HttpException) {
                onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
            }
        })
    }

    /**
     * Same pattern as updateNickname, for the photo URL kept in the proto field.
     */
    fun updateProto(proto: String, onResultListener: OnResultListener<String>) {
        remoteService.updateUserInfo(photoUrl = proto).dispatch(object : TypedCallback<NetUserInfo>() {
            override fun onSuccess(result: HttpResult<NetUserInfo>) {
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    if (data != null) {
                        _userInfo?.proto = proto

                        localService.updateProto(proto)

                        onResultListener.onResult(Resource.success(proto))
                    } else {
                        onResultListener.onResult(Resource.error(code ?: "", msg ?: ""))
                    }
                }
            }

            override fun onFailure(httpException: HttpException) {
                onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
            }
        })
    }

    /**
     * Sends the cached gender code together with the new preference turned into text. Success is
     * judged by state, so a success with an empty body still updates the cache and the local row.
     */
    fun updatePreferenceGender(prefGender: PreferenceGender, onResultListener: OnResultListener<PreferenceGender>) {
        remoteService.updateReadingPreference(
            userInfo.gender.gender,
            prefGender.prefGender.toString()
        ).dispatch(object : TypedCallback<Any>() {
            override fun onSuccess(result: HttpResult<Any>) {
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    if (state == State.SUCCESS) {
                        _userInfo?.preferenceGender = prefGender

                        localService.updatePreferenceGender(prefGender)

                        onResultListener.onResult(Resource.success(prefGender))
                    } else {
                        onResultListener.onResult(Resource.error(code ?: "", msg ?: ""))
                    }
                }
            }

            override fun onFailure(httpException: HttpException) {
                onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
            }
        })
    }

    /**
     * Judged by state; on success the cache and the local row take newPhone, which is also
     * returned.
     */
    fun changePhone(newPhone: String, vcode: String, onResultListener: OnResultListener<String>) {
        remoteService.changeMobile(newPhone, vcode).dispatch(object : TypedCallback<Any>() {
            override fun onSuccess(result: HttpResult<Any>) {
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    if (state == State.SUCCESS) {
                        _userInfo?.phone = newPhone

                        localService.updatePhone(newPhone)

                        onResultListener.onResult(Resource.success(newPhone))
                    } else {
                        onResultListener.onResult(Resource.error(code ?: "", msg ?: ""))
                    }
                }
            }

            override fun onFailure(httpException: HttpException) {
                onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
            }
        })
    }

    /**
     * Stores thirdId as wechatKey and thirdName as wechatName whatever thirdType is, and returns
     * the name on success.
     */
    fun thirdBind(
        thirdType: UserService.ThirdType,
        thirdId: String,
        thirdToken: String,
        thirdName: String,
        thirdPic: String,
        onResultListener: OnResultListener<String>
    ) {
        remoteService.bindThird(
            thirdType,
            thirdId,
            thirdToken,
            thirdName,
            thirdPic
        ).dispatch(object : TypedCallback<Any>() {
            override fun onSuccess(result: HttpResult<Any>) {
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    if (state == State.SUCCESS) {
                        _userInfo?.wechatKey = thirdId
                        _userInfo?.wechatName = thirdName

                        localService.updateWechat(thirdId, thirdName)

                        onResultListener.onResult(Resource.success(thirdName))
                    } else {
                        onResultListener.onResult(Resource.error(code ?: "", msg ?: ""))
                    }
                }
            }

            override fun onFailure(httpException: HttpException) {
                onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
            }
        })
    }

    /**
     * A success with a null or blank phone still reports success, with an empty string, and
     * changes nothing locally. A non-blank phone is cached, stored and returned.
     */
    override fun oneKeyBind(token: String, src: String, onResultListener: OnResultListener<String>) {
        remoteService.directBind(token, src).dispatch(object : TypedCallback<String>() {
            override fun onSuccess(result: HttpResult<String>) {
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    if (state == State.SUCCESS) {
                        data.let {
                            if (!it.isNullOrBlank()) {
                                _userInfo?.phone = it

                                localService.updatePhone(it)

                                onResultListener.onResult(Resource.success(it))
                            } else {
                                onResultListener.onResult(Resource.success(""))
                            }
                        }
                    } else {
                        onResultListener.onResult(Resource.error(code ?: "", msg ?: ""))
                    }
                }
            }

            override fun onFailure(httpException: HttpException) {
                onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
            }
        })
    }

    /**
     * Sends the login at once when the cached id is registered and has_register is set. Otherwise
     * it registers first and sends the login only if registration succeeds. The request object is
     * built by the caller before this check, so it exists even when registration then fails.
     */
    private fun doLogin(
        type: String,
        request: PostRequest,
        onResultListener: OnResultListener<UserInfo>
    ) {
        val isRegisterd = SharedPrefsUtils.getBoolean2(SP_NAME, "has_register", false)
        if (userInfo.userId != "8000000" && isRegisterd) {
            execLogin(type, request, onResultListener)
        } else {
            registerOrUpgrade(OnResultListener<Any> {
                if (it.state == State.SUCCESS) {
                    execLogin(type, request, onResultListener)
                } else {
                    // Rebuilds the Resource with the registration state, code and message but no
                    // data, because this listener expects a UserInfo.
                    onResultListener.onResult(Resource(it.state, null, it.code, it.msg))
                }
            })
        }
    }

    /**
     * On success it replaces the cache with the server's user and saves it through the login path.
     * It then syncs bookmarks, hands the new row and the previous id to the account manager, and
     * posts a state event. Errors and transport failures are passed on without touching local
     * state.
     */
    private fun execLogin(
        type: String,
        request: PostRequest,
        onResultListener: OnResultListener<UserInfo>
    ) {
        request.dispatch(object : TypedCallback<NetUserInfo>() {
            override fun onSuccess(result: HttpResult<NetUserInfo>) {
                with (if (result.isSuccessStatus) {
                    Resource.success(result.data)
                } else {
                    Resource.error(result.status ?: "", result.message ?: "")
                }) {
                    if (state == State.SUCCESS) {
                        // Runs before the null-body check, so a success without a body still
                        // changes lastLoginType.
                        saveLastLoginType(type)
                        if (data == null) {
                            onResultListener.onResult(Resource.error("", ""))
                        } else {
                            data!!.toUserInfo().let { newUserInfo ->
                                val oldUserInfo = _userInfo?.copy()
                                _userInfo = newUserInfo

                                localService.saveUserInfo(newUserInfo, false)

                                // Reads the row that saveUserInfo just wrote, so this must follow
                                // it; nothing here runs when no current row exists.
                                localService.getCurrentDbUser()?.let {
                                    AccountManagerImpl.syncBookmarks(it)
                                    // The previous id is empty when nothing was cached.
                                    AccountManagerProvider.getInstance().loginWithUser(
                                        oldUserInfo?.userId ?: "",
                                        it
                                    )
                                }

                                sendEventAndConfigStateNoDiff(
                                    oldUserInfo,
                                    newUserInfo.userId,
                                    newUserInfo.token
                                )

                                onResultListener.onResult(Resource.success(newUserInfo))
                            }

                        }
                    } else {
                        onResultListener.onResult(Resource.error(code ?: "", msg ?: ""))
                    }
                }
            }

            override fun onFailure(httpException: HttpException) {
                onResultListener.onResult(Resource.error(httpException.code ?: "", "网络异常，请检查后重试"))
            }
        })
    }

    private fun saveLastLoginType(type: String) {
        SharedPrefsUtils.putString(SP_NAME, "last_login_type", type)
    }

    /**
     * Empty until a login succeeds; execLogin records "onekey", "phone" or "wechat" here.
     */
    fun lastLoginType(): String = SharedPrefsUtils.getString2(SP_NAME, "last_login_type", "")

    /**
     * Always saves to CommonParams and posts, with the logged-in flag taken from the token being
     * non-blank. The old id comes from the caller's snapshot, because callers have already changed
     * the cache.
     */
    private fun sendEventAndConfigStateNoDiff(oldUserInfo: UserInfo?, newUserId: String?, token: String?) {
        CommonParams.saveUserToken(newUserId, token)
        EventBus.post(
            UserStateChangeBus(
                !token.isNullOrBlank(),
                oldUserInfo?.userId ?: "",
                newUserId ?: "",
                token ?: ""
            )
        )
    }

    /**
     * Reads the old id from the cache before anything else, so callers must call it before they
     * update _userInfo. CommonParams always gets the new values, but bookmarks move and the event
     * is posted only when the id differs. For example, registration that turns the 8000000
     * placeholder into a new id does both, while a token refresh with the same id does neither.
     */
    private fun sendEventAndConfigState(newUserId: String?, token: String?) {
        val oldUserId = userId
        CommonParams.saveUserToken(newUserId, token)

        if (oldUserId != newUserId) {
            BookMarkInfoManager.getInstance().changeBookMarkUser(
                oldUserId,
                newUserId
            )

            EventBus.post(
                UserStateChangeBus(
                    !token.isNullOrBlank(),
                    oldUserId,
                    newUserId ?: "",
                    token ?: ""
                )
            )
        }
    }
}

/**
 * "1" maps to MAN and "2" to WOMAN; any other text, including the empty string getUserInfo uses
 * for a null column, maps to NONE.
 */
fun String.toGender() =
    when (this) {
        "1" -> Gender.MAN
        "2" -> Gender.WOMAN
        else -> Gender.NONE
    }

/**
 * Unlike toGender, unknown text maps to CLASSIC rather than NONE, and only "0" yields NONE.
 */
fun String.toPreferenceGender() =
    when (this) {
        "0" -> PreferenceGender.NONE
        "1" -> PreferenceGender.MAN
        "2" -> PreferenceGender.WOMAN
        else -> PreferenceGender.CLASSIC
    }
