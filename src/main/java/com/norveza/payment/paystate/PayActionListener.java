/*
 * Callbacks the pay states fire when a buy, reward or recharge starts.
 */
package com.norveza.payment.paystate;

/**
 * 按钮点击事件回调
 */

public interface PayActionListener {
    void onBuyStart();
    void onRewardStart();
    void onRechargeStart();
}
