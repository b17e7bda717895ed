package com.norveza.payment.bean;

/**
 * 支付弹窗的展示参数：横竖屏，以及打开时是否需要刷新余额
 */
public class PaymentViewData {

    private boolean isVertical;

    private boolean needRefreshBalance;

    public boolean isVertical() {
        return isVertical;
    }

    public void setIsVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    public boolean isNeedRefreshBalance() {
        return needRefreshBalance;
    }
}
