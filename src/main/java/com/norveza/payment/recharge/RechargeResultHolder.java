/*
 * Result object handed to RechargeModeListener; resultCode starts at 0 and has no setter.
 */
package com.norveza.payment.recharge;

/**
 * desc::对外的结果缓存类
 */
public class RechargeResultHolder {
    private int resultCode = 0;

    public RechargeResultHolder() {
    }

    public int getResultCode() {
        return this.resultCode;
    }
}
