/*
 * Drives the login and binding screens: phone-and-code login, WeChat login and bind, one-key bind,
 * sending and checking codes, phone change and a resend countdown. Each action has a private
 * MutableLiveData and a public LiveData, and its method writes a new Event for each state change,
 * usually loading first and then the repository's result. The WeChat flows first get an
 * authorization map from the shared helper and then pass its fields to the repository. All writes
 * use setValue, so every callback must arrive on the main thread.
 */
package com.norveza.user.login

import android.app.Activity
import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norveza.base.Event
import com.norveza.base.OnResultListener
import com.norveza.base.Resource
import com.norveza.base.State
import com.norveza.user.UmOneKeyHelper
import com.norveza.user.WechatLoginHelper
import com.norveza.user.data.UserInfo
import com.norveza.user.data.UserRepository
import com.norveza.user.data.UserService
import com.umeng.umverify.UMVerifyHelper

class LoginOrBindViewModel : ViewModel() {
    /**
     * oneKeyBind puts these codes in Resource.error so observers can tell a failed token fetch
     * from the user choosing another phone; other errors here use an empty code.
     */
    companion object {
        const val ERROR_GET_TOKEN_FAILED = "1001"
        const val ERROR_CHANGE_OTHER_WAY = "1002"
    }

    private val userRepository = UserRepository.obtain()
    /**
     * Built on first use and shared by wechatLogin and wechatBind.
     */
    private val wechatHelper by lazy {
        WechatLoginHelper()
    }

    private val _login = MutableLiveData<Event<Resource<UserInfo>>>()
    val login: LiveData<Event<Resource<UserInfo>>> = _login

    fun login(phone: String, vcode: String) {
        // Loading is posted before the request; the listener then replaces it with the
        // repository's success or error unchanged.
        _login.value = Event(Resource.loading())
        userRepository.phoneLogin(
            phone,
            vcode,
            object : OnResultListener<UserInfo> {
                override fun onResult(result: Resource<UserInfo>) {
                    _login.value = Event(result)
                }
            })
    }



    private val _wechatLogin = MutableLiveData<Event<Resource<UserInfo>>>()
    val wechatLogin: LiveData<Event<Resource<UserInfo>>> = _wechatLogin

    /**
     * Unlike login, this emits no loading state; without WeChat installed it posts an error at
     * once and never calls the helper.
     */
    fun wechatLogin(context: Activity) {
        if (wechatHelper.isWechatAppInstalled(context)) {
            wechatHelper.login(context, object : WechatLoginHelper.WechatLoginResultListener {
                override fun onResult(success: Boolean, result: Map<String, String>) {
                    if (success) {
                        // Keys missing from the authorization map are sent as empty strings
                        // instead of failing here.
                        userRepository.thirdLogin(
                            UserService.ThirdType.WECHAT,
                            result["tpid"] ?: "",
                            result["authCode"] ?: "",
                            result["nickname"] ?: "",
                            result["headpic"] ?: "",
                            object : OnResultListener<UserInfo> {
                                override fun onResult(it: Resource<UserInfo>) {
                                    // Success is rebuilt from the data alone; an error keeps the
                                    // repository's message, or a fixed fallback if it is null,
                                    // with an empty code.
                                    if (it.state == State.SUCCESS) {
                                        _wechatLogin.value = Event(Resource.success(it.data))
                                    } else {
                                        _wechatLogin.value = Event(
                                            Resource.error("", it.msg ?: "登录失败")
                                        )
                                    }
                                }
                            }
                        )
                    } else {
                        // The helper reported failure, so no repository call is made.
                        _wechatLogin.value = Event(Resource.error("", "登录失败"))
                    }
                }
            })
        } else {
            _wechatLogin.value = Event(Resource.error("", "请先安装微信"))
        }
    }

    private val _vcode = MutableLiveData<Event<Resource<Any>>>()
    val vcode: LiveData<Event<Resource<Any>>> = _vcode

    /**
     * vCodeType passes straight to the repository, and its result reaches vcode unchanged.
     */
    fun sendVCode(phone: String, vCodeType: UserService.VCodeType) {
        _vcode.value = Event(Resource.loading())
        userRepository.sendVCode(phone, vCodeType, object : OnResultListener<Any> {
            override fun onResult(result: Resource<Any>) {
                _vcode.value = Event(result)
            }
        })
    }

    private val _checkVCodeResult = MutableLiveData<Event<Resource<Any>>>()
    val checkVCodeResult: LiveData<Event<Resource<Any>>> = _checkVCodeResult

    /**
     * Posts loading, then the repository's verdict on the code, to checkVCodeResult.
     */
    fun checkVCodeBeforeChangePhone(vcode: String) {
        _checkVCodeResult.value = Event(Resource.loading())
        userRepository.checkVCodeBeforeChangePhone(vcode, object : OnResultListener<Any> {
            override fun onResult(result: Resource<Any>) {
                _checkVCodeResult.value = Event(result)
            }
        })
    }

    private val _phoneBindResult = MutableLiveData<Event<Resource<String>>>()
    val phoneBindResult: LiveData<Event<Resource<String>>> = _phoneBindResult
    /**
     * Delegates to the repository's changePhone with newPhone and vcode and forwards its result
     * unchanged.
     */
    fun phoneBind(newPhone: String, vcode: String) {
        _phoneBindResult.value = Event(Resource.loading())
        userRepository.changePhone(
            newPhone,
            vcode,
            object : OnResultListener<String> {
                override fun onResult(result: Resource<String>) {
                    _phoneBindResult.value = Event(result)
                }
            })
    }

    private val _wechatBind = MutableLiveData<Event<Resource<String>>>()
    val wechatBind: LiveData<Event<Resource<String>>> = _wechatBind

    /**
     * Uses the same WeChat authorization as wechatLogin, but posts no loading state and forwards
     * the repository's bind result as is.
     */
    fun wechatBind(context: Activity) {
        if (wechatHelper.isWechatAppInstalled(context)) {
            wechatHelper.login(context, object : WechatLoginHelper.WechatLoginResultListener {
                override fun onResult(success: Boolean, result: Map<String, String>) {
                    if (success) {
                        userRepository.thirdBind(
                            UserService.ThirdType.WECHAT,
                            result["tpid"] ?: "",
                            result["authCode"] ?: "",
                            result["nickname"] ?: "",
                            result["headpic"] ?: "",
                            object : OnResultListener<String> {
                                override fun onResult(it: Resource<String>) {
                                    _wechatBind.value = Event(it)
                                }
                            }
                        )
                    } else {
                        _wechatBind.value = Event(Resource.error("", "绑定失败"))
                    }
                }
            })
        } else {
            _wechatBind.value = Event(Resource.error("", "请先安装微信"))
        }
    }

    private val _oneKeyBind = MutableLiveData<Event<Resource<String>>>()
    val oneKeyBind: LiveData<Event<Resource<String>>> = _oneKeyBind

    /**
     * Each call makes a new UmOneKeyHelper, and the token callback captures it so its verifyHelper
     * can close the page later.
     */
    fun oneKeyBind(context: Activity) {
        _oneKeyBind.value = Event(Resource.loading())
        val helper = UmOneKeyHelper()
        helper.bind(
            context,
            object : UmOneKeyHelper.OperateListener {
                // This is posted as an error with ERROR_CHANGE_OTHER_WAY, so the observer can
                // switch to another phone instead of showing a failure.
                override fun onClickPhone() {
                    _oneKeyBind.value =
                        Event(
                            Resource.error(
                                ERROR_CHANGE_OTHER_WAY,
                                "绑定其他手机号"
                            )
                        )
                }

                override fun onQuit() {
                    // Quitting is an error with an empty code, like the other plain failures.
                    _oneKeyBind.value = Event(Resource.error("", "取消绑定"))
                }

                override fun onClickWechat(helper: UMVerifyHelper) {

                }
            },
            object : UmOneKeyHelper.OneKeyResultListener {
                override fun onResult(success: Boolean, token: String) {
                    if (success) {
                        userRepository.oneKeyBind(token) {
                            if (it.state == State.SUCCESS) {
                                // The page is closed only on success, and the call is skipped if
                                // verifyHelper is null; on failure the page stays open while the
                                // error is posted.
                                helper.verifyHelper?.quitLoginPage()
                            }
                            _oneKeyBind.value = Event(it)
                        }
                    } else {
                        // If the token fetch fails, the repository is never called.
                        _oneKeyBind.value = Event(
                            Resource.error(
                                ERROR_GET_TOKEN_FAILED,
                                "Token获取失败"
                            )
                        )
                    }
                }
            }
        )
    }

    /**
     * Holds the seconds left; 0 marks the end.
     */
    internal val _countDown = MutableLiveData<Int>()
    val countDown: LiveData<Int> = _countDown

    private val countDownTimer by lazy {
        // The timer runs 60 000 ms in total and ticks every 1 000 ms.
        object : CountDownTimer((1000 * 60).toLong(), 1000L) {
            override fun onFinish() {
                _countDown.value = 0
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59 400 ms left gives 59.
                _countDown.value = (millisUntilFinished / 1000).toInt()
            }

        }
    }

    /**
     * The first call creates the timer; its ticks reach observers of countDown.
     */
    fun startCountDown() {
        countDownTimer.start()
    }

    /**
     * Cancels the timer so it stops writing to countDown after the ViewModel is cleared.
     */
    override fun onCleared() {
        countDownTimer.cancel()
    }
}
