/*
 * Reward variant of the pay state. A payable balance labels the button for a reward, and a click
 * with tag 0 only notifies onRewardStart, while the base class handles the recharge case.
 */
package com.norveza.payment.paystate;

import android.content.Context;
import android.view.View;

import com.norveza.payment.R;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.buy.BuyPresenter;

/**
 * 打赏支付的状态机
 *
 */
public class RewardViewState extends PayViewState {

    public RewardViewState(Context context, View rootView, String uid, String from) {
        super(context, rootView, uid, from);
    }

    @Override
    public void updatePayButton(Context context, PaymentInfo paymentInfo, boolean payable) {
        // Sets the tag through super first, then picks the reward or recharge label.
        super.updatePayButton(context, paymentInfo, payable);
        if (payable) {
            payButton.setText(R.string.payment_dialog_buy_button_reward_tip);
        } else {
            payButton.setText(context.getResources().getString(R.string.payment_dialog_buy_button_recharge_tip));
        }
    }

    @Override
    public void onPayButtonClick(PaymentInfo paymentInfo, BuyPresenter controller,
                                 PayActionListener payActionListener) {
        // The base call handles tag 1 first; no BuyPresenter call is made here for tag 0.
        super.onPayButtonClick(paymentInfo, controller, payActionListener);
        if (payButton != null) {
            int payType = (Integer) payButton.getTag();

            if (payType == 0 && paymentInfo != null) { // 余额足够，直接打赏
                if (payActionListener != null) {
                    payActionListener.onRewardStart();
                }
            }
        }
    }

}
