/*
 * Holds the mutable fields of one payment request. createPayService copies isUseCommonPay and
 * isUseAgreement onto the chosen service. The loading flag defaults to true, and all string fields
 * start as null.
 */
package com.norveza.support.charge

class PayServiceParams {
    /** 产品的ID  */
    var productId: String? = null

    var priceId: String? = null
    var transmitKey: String? = null

    /** 支付渠道ID  */
    var payType: String? = null

    /** 使用产品业务参数，通过URI拼接的String对象  */
    var bizParams: String? = null

    /** 产品的业务意图  */
    var bizCode: String? = null

    /** 扣费后反馈的URl地址，有可能为空  */
    var url: String? = null
    var userId: String? = null
    var rechargeModeId: String? = null
    var pageSource: String? = null
    var productPrice: String? = null

    /**
     * 是否使用通用充值
     */
    var isUseCommonPay = false

    /**
     * 是否使用包月 可关闭自动续订
     */
    var isUseAgreement = false

    /**
     * loading 显示
     */
    var isShowLoading = true
}
