/*
 * Receives the result of a payment or a payment-result query.
 */
package com.norveza.support.charge

interface IPayResultListener {
    /**
     * 充值结果回调
     */
    fun onPayResult(result: PayServiceResult, type: PayServiceType, params: PayServiceParams)
}
