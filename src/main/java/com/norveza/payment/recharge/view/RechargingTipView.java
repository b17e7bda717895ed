/*
 * Custom RelativeLayout shown while a recharge is in progress. It inflates its layout into itself
 * and sets the top tip string once, during construction.
 */
package com.norveza.payment.recharge.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.payment.R;
import com.norveza.payment.bean.PaymentInfo;

/**
 * 充值中的提示视图
 */

public class RechargingTipView extends RelativeLayout {

    private TextView tipText;

    private View mView;

    private PaymentInfo paymentInfo;

    public RechargingTipView(Context context, PaymentInfo paymentInfo) {
        super(context);
        this.paymentInfo = paymentInfo;
        init(context);
    }

    private void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.view_payment_dialog_recharging, this, true);

        tipText = mView.findViewById(R.id.recharging_tip_text);

        updateTipText();
    }

    /**
     * 更新提示信息
     */
    private void updateTipText() {
        // Without payment info or its order info, the tip keeps whatever text the layout defines.
        if (paymentInfo == null) {
            return;
        }

        if (paymentInfo.getOrderInfo() == null) {
            return;
        }
        tipText.setText(R.string.payment_dialog_recharging_top_tip);
    }
}
