package com.norveza.payment.bean;

/**
 * 可支付结果：1 可支付，2、3 余额不足需充值
 */
public class PayableResult {

    private int payable;

    public int getPayable() {
        return payable;
    }

    public void setPayable(int payable) {
        this.payable = payable;
    }
}
