package com.norveza.payment.bean;

/**
 * 支付弹窗里显示的视图
 */
public enum PaymentDialogViewType {
    PAYMENT_COMMON_VIEW,
    PAYMENT_PAY_VIEW,
    PAYMENT_RECHARGE_VIEW,
    PAYMENT_AUTO_BUY_VIEW
}
