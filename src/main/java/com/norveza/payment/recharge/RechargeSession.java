/*
 * Holds the external PaymentCallback and page source for a recharge, set through two setters;
 * lastResult starts null, and the class exposes no getters for these fields.
 */
package com.norveza.payment.recharge;

import com.norveza.bean.ProductInfo;
import com.norveza.controller.network.data.Result;
import com.norveza.payment.callback.PaymentCallback;

public class RechargeSession {

    private PaymentCallback externalListener;
    private String source;
    private Result<ProductInfo> lastResult = null;

    public void setCallExternalListener(PaymentCallback listener) {
        this.externalListener = listener;
    }

    public void setSource(String pageSource) {
        this.source = pageSource;
    }
}
