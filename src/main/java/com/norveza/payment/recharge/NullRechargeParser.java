/*
 * No-op parser: its null request params make RechargePayer skip biz params, and every payload
 * parses to null.
 */
package com.norveza.payment.recharge;

import com.norveza.controller.network.data.RequestParams;

public class NullRechargeParser<T> implements RechargeDataParser<T> {

    @Override
    public RequestParams getRequestParams() {
        return null;
    }

    @Override
    public T parse(String data) {
        return null;
    }
}
