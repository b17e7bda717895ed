/*
 * Builds network request objects for account endpoints such as login, verification codes, profile
 * updates and account binding, without holding any state between calls. Each method resolves its
 * endpoint with AppConfigManager.getServerUrls using the "aggregate" key and a path. It attaches
 * fields through the NetFacade builder, sets a retry count of 1 and hands the request back to the
 * caller. In several methods the SignSwitch.isSignEnabled() result decides whether caller-supplied
 * fields go through addParam or addHeaderLegacy. The umidtoken and wua values are read from
 * UmidUtils and JsCommonBusiness each time a request is built.
 */
package com.norveza.user.data

import com.norveza.browser.jsapi.business.JsCommonBusiness
import com.norveza.common.UmidUtils
import com.norveza.controller.network.NetFacade
import com.norveza.controller.network.builder.GetRequest
import com.norveza.controller.network.builder.PostRequest
import com.norveza.controller.network.constant.SignSwitch
import com.norveza.support.appconfig.AppConfigManager

class UserService {

    /**
     * Verification-code purposes. sendVcode sends the explicit number as text, so TYPE_UNREGISTER
     * goes out as "5". Those numbers, not the declaration order, are what reach the server.
     */
    enum class VCodeType constructor(val type: Int) {
        TYPE_REGISTER(1),
        TYPE_BIND(2),
        TYPE_PHONE_LOGIN(3),
        TYPE_PHONE_EXCHANGE(4),
        TYPE_UNREGISTER(5),
        TYPE_SAFETY_CHECK(6)
    }

    /**
     * Third-party account kinds whose string code is sent unchanged as the thirdType header, so
     * MOBILE becomes "1".
     */
    enum class ThirdType constructor(val type: String) {
        MOBILE("1"),
        WECHAT("2"),
        APPLE("3")
    }

    /**
     * Takes no user input: the request carries only the umidtoken and wua headers, read at the
     * moment of building.
     */
    fun registerOrUpgrade(): PostRequest {
        return (NetFacade
            .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/user/registerOrUpgrade"))
            .addHeaderLegacy("umidtoken", UmidUtils.getUmid())
            .addHeaderLegacy("wua", JsCommonBusiness.getWua()) as PostRequest)
            .setRetryCount(1)
    }

    /**
     * With the switch on, loginToken and umidtoken go through addParam, while tokenSrc and wua
     * stay headers; with it off, all four use addHeaderLegacy. The switch is read once per call,
     * so an already built request keeps the placement chosen then.
     */
    fun loginWithToken(token: String, src: String): PostRequest {
        return if (SignSwitch.isSignEnabled()) {
            (NetFacade
                .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/v1/directLogin"))
                .addParam("loginToken", token)
                .addHeaderLegacy("tokenSrc", src)
                .addParam("umidtoken", UmidUtils.getUmid())
                .addHeaderLegacy("wua", JsCommonBusiness.getWua()) as PostRequest)
                .setRetryCount(1)
        } else {
            (NetFacade
                .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/v1/directLogin"))
                .addHeaderLegacy("loginToken", token)
                .addHeaderLegacy("tokenSrc", src)
                .addHeaderLegacy("umidtoken", UmidUtils.getUmid())
                .addHeaderLegacy("wua", JsCommonBusiness.getWua()) as PostRequest)
                .setRetryCount(1)
        }

    }

    /**
     * Only mobile changes placement with the switch; vcode, umidtoken and wua are addHeaderLegacy
     * in both branches.
     */
    fun loginWithVcode(phone: String, vcode: String): PostRequest {
        return if (SignSwitch.isSignEnabled()) {
            (NetFacade
                .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/v1/vcodeLogin"))
                .addHeaderLegacy("vcode", vcode)
                .addHeaderLegacy("umidtoken", UmidUtils.getUmid())
                .addHeaderLegacy("wua", JsCommonBusiness.getWua())
                .addParam("mobile", phone) as PostRequest)
                .setRetryCount(1)
        } else {
            (NetFacade
                .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/v1/vcodeLogin"))
                .addHeaderLegacy("vcode", vcode)
                .addHeaderLegacy("umidtoken", UmidUtils.getUmid())
                .addHeaderLegacy("wua", JsCommonBusiness.getWua())
                .addHeaderLegacy("mobile", phone) as PostRequest)
                .setRetryCount(1)
        }

    }

    /**
     * With the switch on, the four caller-supplied third-party fields use addParam, while
     * thirdType, umidtoken and wua stay addHeaderLegacy in both branches. The casts narrow the
     * builder's return type back to PostRequest and throw ClassCastException at runtime if the
     * object is anything else.
     */
    fun loginWithThird(
        thirdType: ThirdType, thirdId: String,
        thirdToken: String, thirdName: String, thirdPic: String
    ): PostRequest {
        return if (SignSwitch.isSignEnabled()) {
            ((((NetFacade
                .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/v1/thirdLogin"))
                .addHeaderLegacy("thirdType", thirdType.type)
                .addParam("thirdId", thirdId)
                .addParam("thirdToken", thirdToken)
                .addParam("thirdName", thirdName)
                .addParam("thirdPic", thirdPic) as PostRequest)
                .addHeaderLegacy("umidtoken", UmidUtils.getUmid()) as PostRequest)
                .addHeaderLegacy("wua", JsCommonBusiness.getWua())) as PostRequest)
                .setRetryCount(1)
        } else {
            ((((NetFacade
                .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/v1/thirdLogin"))
                .addHeaderLegacy("thirdType", thirdType.type)
                .addHeaderLegacy("thirdId", thirdId)
                .addHeaderLegacy("thirdToken", thirdToken)
                .addHeaderLegacy("thirdName", thirdName)
                .addHeaderLegacy("thirdPic", thirdPic) as PostRequest)
                .addHeaderLegacy("umidtoken", UmidUtils.getUmid()) as PostRequest)
                .addHeaderLegacy("wua", JsCommonBusiness.getWua())) as PostRequest)
                .setRetryCount(1)
        }

    }

    /**
     * The type goes out as the enum number in text, so TYPE_BIND sends "2". The mobile field
     * follows the same switch rule as in loginWithVcode, and umidtoken and wua are added on both
     * paths.
     */
    fun sendVcode(phone: String, type: VCodeType): PostRequest {
        return if (SignSwitch.isSignEnabled()) {
            (NetFacade
                .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/send/vcode"))
                .addHeaderLegacy("type", type.type.toString())
                .addHeaderLegacy("umidtoken", UmidUtils.getUmid())
                .addHeaderLegacy("wua", JsCommonBusiness.getWua())
                .addParam("mobile", phone) as PostRequest)
                .setRetryCount(1)
        } else {
            (NetFacade
                .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/send/vcode"))
                .addHeaderLegacy("type", type.type.toString())
                .addHeaderLegacy("umidtoken", UmidUtils.getUmid())
                .addHeaderLegacy("wua", JsCommonBusiness.getWua())
                .addHeaderLegacy("mobile", phone) as PostRequest)
                .setRetryCount(1)
        }

    }

    /**
     * Carries only the vcode header, none of the device headers that the login calls add.
     */
    fun checkVcode(vcode: String): PostRequest {
        return (NetFacade
            .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/check/vcode"))
            .addHeaderLegacy("vcode", vcode) as PostRequest)
            .setRetryCount(1)
    }

    /**
     * The token is passed in, not read from any field here, so the caller decides which session
     * the request names.
     */
    fun logout(token: String): PostRequest {
        return (NetFacade
            .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/user/logout"))
            .addHeaderLegacy("token", token) as PostRequest)
            .setRetryCount(1)
    }

    /**
     * The one method here that returns a GetRequest: it is built with createConfig and adds no
     * headers or params of its own.
     */
    fun getUserData(): GetRequest {
        return NetFacade
            .createConfig(AppConfigManager.getServerUrls("aggregate", "/jsan/sqliteapi/mix/user/data"))
            .setRetryCount(1)
    }



    /**
     * Every argument defaults to an empty string, and an empty value means the field is left out,
     * so updateUserInfo(nickname = "Ann") sends only nickname. This method therefore has no way to
     * send an empty value. The sex argument is sent under the name gender. Unlike most methods
     * here, it uses addHeader and adds no umidtoken or wua.
     */
    fun updateUserInfo(nickname: String = "", sex: String = "", photoUrl: String = ""): PostRequest {
        // Kept in a variable so fields can be added conditionally; its type needs no cast to be
        // returned as PostRequest.
        val request = NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/update/userinfo"))

        if (nickname.isNotEmpty()) {
            request.addHeader("nickname", nickname)
        }

        if (photoUrl.isNotEmpty()) {
            request.addHeader("photoUrl", photoUrl)
        }

        if (sex.isNotEmpty()) {
            request.addHeader("gender", sex)
        }

        request.setRetryCount(1)

        return request
    }

    /**
     * Both values are sent as given, empty strings included; readingPreference travels under the
     * name love.
     */
    fun updateReadingPreference(gender: String, readingPreference: String): PostRequest {
        return (NetFacade
            .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/update/readingPrefer"))
            .addHeader("gender", gender)
            .addHeader("love", readingPreference) as PostRequest)
            .setRetryCount(1)
    }

    /**
     * Adds no headers or params of its own, only the endpoint and the retry count.
     */
    fun refreshToken(): PostRequest {
        return NetFacade
            .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/refresh/token"))
            .setRetryCount(1)
    }

    /**
     * The newPhone argument is sent as newMobile. Both fields use addHeader, with no SignSwitch
     * check and no device headers.
     */
    fun changeMobile(newPhone: String, vcode: String): PostRequest {
        return (NetFacade
            .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/user/changeMobile"))
            .addHeader("newMobile", newPhone)
            .addHeader("vcode", vcode) as PostRequest)
            .setRetryCount(1)
    }

    /**
     * Sends the same field names as loginWithThird, but always through addHeaderLegacy, with no
     * SignSwitch branch, to the thirdBind path.
     */
    fun bindThird(
        thirdType: ThirdType,
        thirdId: String,
        thirdToken: String,
        thirdName: String,
        thirdPic: String
    ): PostRequest {
        return ((NetFacade
            .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/user/thirdBind"))
            .addHeaderLegacy("thirdType", thirdType.type)
            .addHeaderLegacy("thirdId", thirdId)
            .addHeaderLegacy("thirdToken", thirdToken)
            .addHeaderLegacy("thirdName", thirdName)
            .addHeaderLegacy("thirdPic", thirdPic) as PostRequest)
            .addHeaderLegacy("umidtoken", UmidUtils.getUmid()) as PostRequest)
            .addHeaderLegacy("wua", JsCommonBusiness.getWua())
            .setRetryCount(1)
    }

    /**
     * Reuses the loginToken and tokenSrc names from loginWithToken, but always with addHeader and
     * without umidtoken or wua.
     */
    fun directBind(token: String, src: String): PostRequest {
        return (NetFacade
            .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/user/directBind"))
            .addHeader("loginToken", token)
            .addHeader("tokenSrc", src) as PostRequest)
            .setRetryCount(1)
    }


}
