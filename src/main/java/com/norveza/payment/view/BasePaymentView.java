/*
 * Base payment view whose constructor builds a BuyPresenter from the given context, payment info
 * and both callbacks, and exposes it to subclasses as the protected controller field.
 */
package com.norveza.payment.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.buy.BuyPresenter;
import com.norveza.payment.callback.BuyResultCallback;
import com.norveza.payment.callback.PaymentCallback;

/**
 * 支付视图基类，持有支付控制器
 */

public abstract class BasePaymentView extends FrameLayout {


    protected BuyPresenter controller;

    public BasePaymentView(Context context, PaymentInfo paymentInfo, BuyResultCallback buyResultCallback, PaymentCallback paymentCallback) {
        super(context);
        controller = new BuyPresenter(context, paymentInfo, buyResultCallback, paymentCallback);
    }

}
