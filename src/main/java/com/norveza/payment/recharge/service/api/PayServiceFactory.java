/*
 * Builds PayService instances. Every call produces a BasePayService whose payment result callback
 * does nothing. The direct-pay flag is copied from the PayConfig when one is supplied.
 */
package com.norveza.payment.recharge.service.api;

import android.app.Activity;

import com.norveza.payment.model.PayDetail;

/**
 * 创建支付服务
 */
public class PayServiceFactory {

    /**
     * The service type argument does not affect the result. Each call returns a fresh anonymous
     * BasePayService bound to the given config and activity.
     */
    public static PayService createPayService(Activity activity, PayServiceType payServiceType, PayConfig payConfig) {
        BasePayService payService = new BasePayService(payConfig, activity) {
            @Override
            public void onPayResult(PayResult payResult) {
            }
        };

        // Direct pay is switched on only when a config exists and reports isDirectPay. A null
        // config leaves the service in its default mode.
        if (payConfig != null && payConfig.isDirectPay() && payService instanceof BasePayService) {
            BasePayService basePayService = payService;
            basePayService.setDirectPay(true);
        }
        return payService;
    }

    /**
     * The final result always comes from createPayService with the same activity, type and config,
     * so the direct-pay handling matches that method.
     */
    public static PayService createPayServiceWithDetail(Activity activity, PayServiceType payServiceType, PayConfig payConfig, PayDetail detail) {
        PayService payService = null;

        if (payConfig != null && payConfig.isDirectPay() && payService instanceof BasePayService) {
            BasePayService basePayService = (BasePayService) payService;
            basePayService.setDirectPay(true);
        }
        return createPayService(activity, payServiceType, payConfig);
    }

    /**
     * Payment channels a caller can request.
     */
    public enum PayServiceType {
        ALIPAY,
        WXPAY,
        CARDPAY,
        HUABEI;
    }
}
