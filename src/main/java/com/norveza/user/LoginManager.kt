/*
 * Routes a login request to an already-signed-in shortcut, a one-key verification page, or the
 * phone login screen, and reports the outcome. login stores a single completion listener,
 * execLogin picks the path from network state, context type and mobile-data state, and each
 * successful path ends in setResult, which answers a pending activity request and then fires and
 * clears the listener. Because the listener lives in this object, a later login call replaces one
 * that has not completed.
 */
package com.norveza.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import com.bravadex.android.utils.NetworkUtils
import com.norveza.android.app.ActivityLauncher
import com.norveza.base.OnResultListener
import com.norveza.base.Resource
import com.norveza.base.State
import com.norveza.base.invokeOnActivityResult
import com.norveza.base.toast.ToastHelper
import com.norveza.user.data.UserInfo
import com.norveza.user.data.UserRepository
import com.norveza.user.data.UserService
import com.norveza.user.login.PhoneLoginActivity
import com.umeng.umverify.UMVerifyHelper

object LoginManager {
    const val TAG = "LoginManager"

    /**
     * Holds at most one pending listener; setResult nulls it after calling it.
     */
    internal var onLoginCompleteListener: OnLoginCompleteListener? = null

    @JvmStatic
    fun isLogin(): Boolean {
        return UserRepository.obtain().isLogin
    }

    @JvmStatic
    @JvmOverloads
    fun login(context: Context, completeListener: OnLoginCompleteListener? = null, requestCode: Int = -1, isDialogStyle: Boolean = false) {
        if (isLogin()) {
            completeListener?.onComplete(true)
            // Besides the caller's own listener called just above, setResult also fires and clears
            // any listener still stored from an earlier unfinished call.
            setResult(context, requestCode, true)
            return
        }
        onLoginCompleteListener = completeListener

        execLogin(isDialogStyle, context, requestCode)
    }

    private fun execLogin(isDialogStyle: Boolean, context: Context, requestCode: Int) {
        // With no network, or a context that is not an Activity, one-key verification is skipped
        // in favor of the phone login screen.
        if (!NetworkUtils.isNetworkConnected()) {
            phoneLogin(context, requestCode)
            return
        }

        if (context !is Activity) {
            phoneLogin(context, requestCode)
            return
        }

        if (isMobileConnect(context)) {
            oneKeyLogin(isDialogStyle ,context, requestCode)
        } else {
            phoneLogin(context, requestCode)
        }
    }

    enum class ThirdLoginType {
        THIRD_WECHAT
    }

    /**
     * 是否有移动数据流量
     */
    private fun isMobileConnect(context: Context): Boolean {
        // Starts true so that if the reflective call fails, one-key login is still tried.
        var result = true
        try {
            val cmObj = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            val cm = ConnectivityManager::class.java
            val methodName = "getMobileDataEnabled"
            // Reads mobile-data state through ConnectivityManager's non-public
            // getMobileDataEnabled method, which is why setAccessible is called before invoking
            // it.
            val method = cm.getDeclaredMethod(methodName)
            method.isAccessible = true
            result = method.invoke(cmObj) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    private fun phoneLogin(context: Context, requestCode: Int) {
        val intent = Intent()
        intent.setClass(context, PhoneLoginActivity::class.java)
        val isActivity = context is Activity
        if (!isActivity) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // A result is only requested when the caller gave a request code and can receive results;
        // -1 means a plain start.
        if (requestCode != -1 && isActivity) {
            (context as Activity).startActivityForResult(intent, requestCode)
        } else {
            context.startActivity(intent)
        }
        ActivityLauncher.setPushRightTransition()
    }

    private fun oneKeyLogin(isDialogStyle: Boolean, context: Activity, requestCode: Int) {
        val helper = UmOneKeyHelper(isDialogStyle)
        helper.login(context, object : UmOneKeyHelper.OperateListener {
            override fun onClickWechat(helper: UMVerifyHelper) {
                thirdLogin(context, requestCode, ThirdLoginType.THIRD_WECHAT, helper)
            }

            override fun onClickPhone() {
                // Opened with -1, so no activity result is requested; LoginManager does not call
                // setResult on this path and the stored listener stays pending.
                phoneLogin(context, -1)
            }

            override fun onQuit() {
                setResult(context, requestCode, false)
            }
        }, object : UmOneKeyHelper.OneKeyResultListener {
            override fun onResult(result: Boolean, token: String) {
                // A true result carries a token that the repository exchanges for a user; on a
                // false result the user falls back to the phone login screen.
                if (result) {
                    UserRepository.obtain().oneKeyLogin(
                            token, onResultListener =
                            object : OnResultListener<UserInfo> {
                                override fun onResult(resource: Resource<out UserInfo>) {
                                    if (resource.state == State.SUCCESS) {
                                        ToastHelper.showShortToast("登录成功")
                                        helper.verifyHelper?.quitLoginPage()
                                        setResult(context, requestCode, true)
                                    } else {
                                        // Failure only shows the server message or a default
                                        // toast; setResult is not called and the one-key page is
                                        // not dismissed here, so the listener stays pending.
                                        val msg = resource.msg
                                        ToastHelper.showShortToast(msg ?: "登录失败")
                                    }
                                }
                            })
                } else {
                    phoneLogin(context, -1)
                }
            }
        })
    }

    private fun thirdLogin(context: Activity, requestCode: Int, type: ThirdLoginType = ThirdLoginType.THIRD_WECHAT, helper: UMVerifyHelper? = null) {
        val wechatHelper = WechatLoginHelper()
        if (wechatHelper.isWechatAppInstalled(context)) {
            wechatHelper.login(context, object : WechatLoginHelper.WechatLoginResultListener {
                override fun onResult(result: Boolean, userInfoMap: Map<String, String>) {
                    if (result) {
                        UserRepository.obtain().thirdLogin(
                                UserService.ThirdType.WECHAT, userInfoMap["tpid"] ?: "",
                                userInfoMap["authCode"] ?: "", userInfoMap["nickname"] ?: "",
                                userInfoMap["headpic"] ?: "",
                                object : OnResultListener<UserInfo> {
                                    override fun onResult(resource: Resource<out UserInfo>) {
                                        if (resource.state == State.SUCCESS) {
                                            ToastHelper.showShortToast("登录成功")
                                            // Dismisses the one-key page that offered the WeChat
                                            // button before reporting success.
                                            helper?.quitLoginPage()
                                            setResult(context, requestCode, true)
                                        } else {
                                            ToastHelper.showShortToast("登录失败")
                                        }
                                    }
                                })
                    } else {
                        ToastHelper.showShortToast("登录失败")
                    }
                }
            })
        } else {
            ToastHelper.showShortToast("请先安装微信")
        }
    }

    /**
     * Delivers the outcome through invokeOnActivityResult only for a real request code on an
     * Activity, then calls the stored listener; clearing it afterwards makes each stored listener
     * fire at most once.
     */
    internal fun setResult(context: Context, requestCode: Int, success: Boolean) {
        Log.d(TAG, "setResult: $requestCode $success $onLoginCompleteListener")
        if (requestCode != -1 && context is Activity) {
            context.invokeOnActivityResult(requestCode,
                if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        }
        onLoginCompleteListener?.onComplete(success)
        onLoginCompleteListener = null
    }

    fun interface OnLoginCompleteListener {
        fun onComplete(success: Boolean)
    }
}
