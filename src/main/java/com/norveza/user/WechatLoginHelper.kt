/*
 * Runs WeChat sign-in through the Umeng share SDK and reduces the outcome to a success flag plus a
 * flat map of user fields. login first requests OAuth authorization and, only once that completes,
 * asks the same SDK for the WeChat user profile. Every error, cancel, empty profile or missing id
 * or token ends in onResult(false, emptyMap()). isWechatAppInstalled is a separate check that uses
 * the WeChat SDK directly and registers the configured app id before asking whether the app is
 * present.
 */
package com.norveza.user

import android.app.Activity
import com.norveza.support.global.app.WechatConfig
import com.tencent.mm.sdk.openapi.WXAPIFactory
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

class WechatLoginHelper {
    /**
     * Builds a WeChat API object on the application context with the configured app id, so the
     * check does not depend on the calling activity.
     */
    fun isWechatAppInstalled(context: Activity): Boolean {
        val api = WXAPIFactory.createWXAPI(
            context.application,
            WechatConfig.wxAppId,
            true
        )
        api.registerApp(WechatConfig.wxAppId)
        return api.isWXAppInstalled
    }

    fun login(context: Activity, loginResultListener: WechatLoginResultListener) {
        try {
            // The profile request is nested inside the authorization callback, so user info is
            // only fetched after authorization has succeeded.
            UMShareAPI.get(context).doOauthVerify(context, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                    UMShareAPI.get(context).getPlatformInfo(context, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                        override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                            if (data == null || data.isEmpty()) {
                                loginResultListener.onResult(false, emptyMap())
                            } else {
                                val userInfoMap = hashMapOf<String, String>()
                                val openId = data["openid"]
                                val nickName = data["name"]
                                val headPic = data["iconurl"]
                                val gender = data["gender"]
                                // The token key differs between SDK responses, so "accessToken" is
                                // tried first and "access_token" is the fallback. For example, a
                                // map holding only access_token=abc yields authCode "abc".
                                val authCode = data["accessToken"] ?: data["access_token"]
                                // openid and the token are both required. A profile missing either
                                // one is reported as a failure, even when name, icon or gender are
                                // present.
                                if (openId.isNullOrEmpty() || authCode.isNullOrEmpty()) {
                                    loginResultListener.onResult(false, emptyMap())
                                } else {
                                    userInfoMap["tpid"] = openId
                                    userInfoMap["authCode"] = authCode
                                    // Optional fields are stored as empty strings rather than left
                                    // out, so a successful map always holds the keys tpid,
                                    // authCode, nickname, headpic and gender.
                                    userInfoMap["nickname"] = nickName ?: ""
                                    userInfoMap["headpic"] = headPic ?: ""
                                    userInfoMap["gender"] = gender ?: ""
                                    loginResultListener.onResult(true, userInfoMap)
                                }
                            }
                        }

                        override fun onError(platform: SHARE_MEDIA?, action: Int, error: Throwable?) {
                            loginResultListener.onResult(false, emptyMap())
                        }

                        override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                            loginResultListener.onResult(false, emptyMap())
                        }
                    })
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, error: Throwable?) {
                    loginResultListener.onResult(false, emptyMap())
                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    loginResultListener.onResult(false, emptyMap())
                }
            })
        } catch (e: Exception) {
            // An exception thrown while the authorization call is being set up is also reported as
            // a plain failure with an empty map.
            loginResultListener.onResult(false, emptyMap())
        }

    }

    /**
     * The listener is a fun interface, so callers can pass a lambda taking the success flag and
     * the user map.
     */
    fun interface WechatLoginResultListener {
        fun onResult(success: Boolean, userInfoMap: Map<String, String>)
    }
}
