/*
 * Turns a RechargeOrder into PayServiceParams and starts the payment through
 * PayServiceHelper.newPay, which reports back to the given listener. The helper is created on the
 * first pay and reused afterwards, and the context is cast to Activity for it, so a non-Activity
 * context throws ClassCastException.
 */
package com.norveza.payment.recharge;

import android.app.Activity;
import android.content.Context;

import com.norveza.controller.network.data.RequestParams;
import com.norveza.support.charge.IPayResultListener;
import com.norveza.support.charge.PayServiceHelper;
import com.norveza.support.charge.PayServiceParams;
import com.norveza.support.charge.PayServiceType;

import org.json.JSONObject;

public class RechargePayer {

    private final Context mContext;
    private PayServiceHelper payService;

    public RechargePayer(Context context) {
        this.mContext = context;
    }

    void pay(RechargeOrder order, RequestParams bizParams, IPayResultListener listener) {
        // A null order returns without starting a payment, so the listener is never called.
        if (order == null) {
            return;
        }

        if (payService == null) {
            payService = new PayServiceHelper((Activity) mContext);
        }

        final PayServiceParams params = new PayServiceParams();
        params.setBizCode(order.getBizCode());
        if (bizParams != null) {
            params.setBizParams(new JSONObject(bizParams.getParams()).toString());
        }

        params.setUrl("/jsan/sqliteapi/bff/api/v1/trading/order/pay");
        params.setUserId(order.getUserId());
        params.setUseAgreement(true);
        params.setProductId(order.getProductId());
        params.setProductPrice(order.getPrice());
        // The order price serves as both the product price and the price id.
        params.setPriceId(order.getPrice());
        params.setShowLoading(true);
        params.setRechargeModeId(order.getPayMode());

        payService.newPay(params, listener, toPayServiceType(order.getPayMode()));
    }

    /**
     * Maps "1" to ALIPAY, "4" to WXPAY and "9" to HUABEI; any other id yields null, and a null
     * mode throws because switching on a null String does.
     */
    private PayServiceType toPayServiceType(String mode) {
        PayServiceType serviceType = null;

        switch (mode) {
            case "1":
                serviceType = PayServiceType.ALIPAY;
                break;
            case "4":
                serviceType = PayServiceType.WXPAY;
                break;
            case "9":
                serviceType = PayServiceType.HUABEI;
                break;
            default:
                break;
        }
        return serviceType;
    }
}
