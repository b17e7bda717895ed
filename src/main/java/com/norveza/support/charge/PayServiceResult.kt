/*
 * Carries the outcome passed to IPayResultListener. errorCode starts as ERROR_CODE_FAILED, so a
 * result whose code is never set reads as a failure. isNeedLogin is true only for code 4.
 */
package com.norveza.support.charge

/** 充值返回  */
class PayServiceResult {
    /** 订单ID  */
    var orderId: String? = null

    /** 返回错误码，可能是失败码，也可能是成功码  */
    var errorCode = ERROR_CODE_FAILED
    var errorMsg = ""

    /** 是否在登录态前提下，签约了  */
    var isSign = false
    var data: String? = null

    /** 充值关闭后是否需要关闭所有页面  */
    var isDismiss = false

    /** 充值后返回的错误信息  */
    var orderErrorMsg: String? = null

    /**
     * True only when errorCode equals ERROR_CODE_NEED_LOGIN.
     */
    val isNeedLogin: Boolean
        get() = ERROR_CODE_NEED_LOGIN == errorCode

    companion object {
        /** 付款成功  */
        const val ERROR_CODE_SUCCEED = 0
        const val ERROR_CODE_REPEAT_REQUEST = -2
        /** 付款失败  */
        const val ERROR_CODE_FAILED = -1
        /** 参数错误 或 请求异常  */
        const val ERROR_CODE_ERROR = 1
        /** 取消付款  */
        const val ERROR_CODE_CANCELED = 2
        /** 付款结果确认中  */
        const val ERROR_CODE_VERIFYING = 3
        /** 接口返回需要登录  */
        const val ERROR_CODE_NEED_LOGIN = 4
    }
}
