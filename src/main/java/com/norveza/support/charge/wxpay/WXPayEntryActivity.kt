package com.norveza.support.charge.wxpay

/** 支付成功 */
private const val ERROR_CODE_SUCCEED = 0
/** 支付失败 */
private const val ERROR_CODE_FAILED = -1
/** 支付取消 */
private const val ERROR_CODE_CANCELED = -2

/**
 * 可传递的微信支付结果回调
 */
private var listenerReference: ((Int, String) -> Unit)? = null

/**
 * 设置微信支付结果回调
 */
fun setPayResultListener(listener: (Int, String) -> Unit) {
    // Only one listener is held, so each call replaces the previous one.
    listenerReference = listener
}

/**
 * 微信支付结果转换
 */
private fun translateWxpayCode(errCode: Int): Int {
    // WeChat codes become the listener's codes: success 0, cancel 2, failure -1, and any other
    // code 1.
    return when (errCode) {
        ERROR_CODE_SUCCEED -> 0 //支付成功
        ERROR_CODE_CANCELED -> 2 //支付取消
        ERROR_CODE_FAILED -> -1 //支付失败
        else -> 1
    }
}
