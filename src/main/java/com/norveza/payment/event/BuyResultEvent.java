/*
 * Event holder that bundles a purchase result, an integer result type and the related order, all
 * set by the constructor; only the result type has a getter, and two further flags start as
 * pending false and notify true.
 */
package com.norveza.payment.event;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.controller.network.data.Result;
import com.norveza.payment.bean.OrderInfo;

public class BuyResultEvent {

    private Result<BuyBookInfo> result;

    private int resultType;

    private OrderInfo mOrderInfo;


    private boolean pending = false;

    public BuyResultEvent(int type, Result<BuyBookInfo> result, OrderInfo orderInfo) {
        this.result = result;
        resultType = type;
        mOrderInfo = orderInfo;
    }

    public int getResultType() {
        return resultType;
    }

    private boolean notifyFlag = true;

}
