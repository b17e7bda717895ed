/*
 * Event telling listeners whether a combined monthly payment succeeded.
 */
package com.norveza.payment.monthly;

/**
 * 组合包月支付返回结果事件类型
 */
public class MonthlyPayResultEvent {

    public MonthlyPayResultEvent(boolean success) {
        // Field initializers run before this body, so success always ends up as the argument.
        this.success = success;
    }


    //是否支付成功
    private boolean success = false;
    //付费成功后，返回的bookId
    private String mBookId = "";
    //返回结果code
    private int resultCode = 2;

    public boolean isSuccess() {
        return success;
    }

}
