package com.norveza.payment.bean;

/**
 * 支付弹窗的类型：购买、批量购买、包月、充值
 */
public enum PaymentType {
    PAYMENT_BUY_TYPE,
    PAYMENT_BUY_BATCH_TYPE,
    PAYMENT_BUY_BATCH_DISCOUNT_TYPE,
    PAYMENT_BUY_MONTHLY_TYPE,
    PAYMENT_RECHARGE_TYPE,
    PAYMENT_RECHARGING_TYPE
}
