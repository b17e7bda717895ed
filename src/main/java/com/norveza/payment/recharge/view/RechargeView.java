/*
 * Offers the same configuration calls as RechargeMainView on a plain FrameLayout: external,
 * recharge, payment and click listeners, source parameters, maximum dialog height and a network
 * error view. None of the bodies here act on their arguments. The setters and the extra
 * constructor arguments are ignored, getMaxDialogHeight returns 0 and getNetworkErrorView returns
 * null, so callers must handle a null error view.
 */
package com.norveza.payment.recharge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norveza.android.ui.NetworkErrorView;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.payment.callback.PaymentDefaults;
import com.norveza.payment.callback.PaymentDialogCallback;

/**
 * 代表一个充值界面
 */
public class RechargeView extends FrameLayout {

    public RechargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RechargeView(Context context, AttributeSet attrs, PaymentInfo paymentInfo, String rechargeSourceParams, PaymentCallback externalListener) {
        super(context, attrs);
    }

    public void setCallExternalListener(PaymentCallback paymentCallback) {
    }

    public void setOnRechargeClickListener(RechargeMainView.OnRechargeClickListener onRechargeClickListener) {

    }

    public void setRechargeListener(PaymentDefaults listener) {
    }

    public void setPaymentListener(PaymentDialogCallback listener) {

    }

    public int getMaxDialogHeight() {
        return 0;
    }

    public void setSourceParams(String sourceParams) {
    }

    public NetworkErrorView getNetworkErrorView() {
        return null;
    }
}
