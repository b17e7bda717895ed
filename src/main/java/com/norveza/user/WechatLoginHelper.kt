package com.norveza.user

import android.app.Activity
import com.norveza.support.global.app.WechatConfig
import com.tencent.mm.sdk.openapi.WXAPIFactory
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Obtains WeChat user info for login: authorization first, then the profile request. Every failure
 * path reports false with an empty map.
 */
class WechatLoginHelper {
    fun isWechatAppInstalled(context: Activity): Boolean {
        val api = WXAPIFactory.createWXAPI(
            context.application,
            WechatConfig.wxAppId,
            true
        )
        // Registers the app id on the new API object before it is asked whether WeChat is
        // installed.
        api.registerApp(WechatConfig.wxAppId)
        return api.isWXAppInstalled
    }

    fun login(context: Activity, loginResultListener: WechatLoginResultListener) {
        try {
            UMShareAPI.get(context).doOauthVerify(context, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onComplete(p0: SHARE_MEDIA?, p1: Int, p2: MutableMap<String, String>?) {
                    UMShareAPI.get(context).getPlatformInfo(context, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                        override fun onComplete(p0: SHARE_MEDIA?, p1: Int, p2: MutableMap<String, String>?) {
                            if (p2 == null || p2.isEmpty()) {
                                loginResultListener.onResult(false, emptyMap())
                            } else {
                                val userInfoMap = hashMapOf<String, String>()
                                val openId = p2["openid"]
                                val nickName = p2["name"]
                                val headPic = p2["iconurl"]
                                val gender = p2["gender"]
                                // The token can arrive under either key spelling. The camelCase
                                // key wins when both are present.
                                val authCode = p2["accessToken"] ?: p2["access_token"]
                                // Open id and token are required. Missing name, icon or gender
                                // only become empty strings.
                                if (openId.isNullOrEmpty() || authCode.isNullOrEmpty()) {
                                    loginResultListener.onResult(false, emptyMap())
                                } else {
                                    userInfoMap["tpid"] = openId
                                    userInfoMap["authCode"] = authCode
                                    userInfoMap["nickname"] = nickName ?: ""
                                    userInfoMap["headpic"] = headPic ?: ""
                                    userInfoMap["gender"] = gender ?: ""
                                    loginResultListener.onResult(true, userInfoMap)
                                }
                            }
                        }

                        override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                            loginResultListener.onResult(false, emptyMap())
                        }

                        override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                            loginResultListener.onResult(false, emptyMap())
                        }
                    })
                }

                override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                    loginResultListener.onResult(false, emptyMap())
                }

                override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                    loginResultListener.onResult(false, emptyMap())
                }
            })
        } catch (e: Exception) {
            loginResultListener.onResult(false, emptyMap())
        }

    }

    /**
     * On success the map holds tpid, authCode, nickname, headpic and gender. On failure it is
     * always empty.
     */
    fun interface WechatLoginResultListener {
        fun onResult(success: Boolean, userInfoMap: Map<String, String>)
    }
}
