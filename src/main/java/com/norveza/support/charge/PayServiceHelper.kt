/*
 * Starts a payment, or a payment-result query, for one channel. Both entry points return silently
 * if the activity is finishing or no listener is given. Otherwise they broadcast the start through
 * ChargeEventManager, build the channel's service and forward its result along with the original
 * type and params. ALIPAY and HUABEI both use AlipayService.
 */
package com.norveza.support.charge

import android.app.Activity
import com.norveza.support.charge.alipay.AlipayService
import com.norveza.support.charge.base.IPayService
import com.norveza.support.charge.base.PayBaseService
import com.norveza.support.charge.wxpay.WeiXinPayService

class PayServiceHelper(private val activity: Activity) {
    /** 新充值接口，获取充值结果 */
    fun newPay(params: PayServiceParams, listener: IPayResultListener?, type: PayServiceType) {
        // On this early return no start event is broadcast and the listener is never called.
        if (activity.isFinishing || listener == null) {
            return
        }
        ChargeEventManager.dispatchStartChargeEvent(type)
        val payService = createPayService(type, params)
        // Asks the service for a result instead of starting a new payment as pay does.
        payService.queryPayResult { result -> listener.onPayResult(result, type, params) }
    }

    /** 充值接口 */
    fun pay(params: PayServiceParams, listener: IPayResultListener?, type: PayServiceType) {
        if (activity.isFinishing || listener == null) {
            return
        }
        ChargeEventManager.dispatchStartChargeEvent(type)
        val payService = createPayService(type, params)
        payService.pay { result -> listener.onPayResult(result, type, params) }
    }

    private fun createPayService(
        payServiceType: PayServiceType,
        params: PayServiceParams
    ): IPayService {
        val payBaseService: PayBaseService
        payBaseService = when (payServiceType) {
            PayServiceType.ALIPAY -> AlipayService(activity, params)
            PayServiceType.WXPAY -> WeiXinPayService(activity, params)
            PayServiceType.HUABEI -> AlipayService(activity, params)
        }
        // Copies the params flags onto the service before it is returned.
        payBaseService.useCommonRechargeMethod = params.isUseCommonPay
        payBaseService.isUseAgreement = params.isUseAgreement
        return payBaseService
    }
}
