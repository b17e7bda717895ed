/*
 * Supplies extra pay request params and turns the order result string into T.
 */
package com.norveza.payment.recharge;

import com.norveza.controller.network.data.RequestParams;

public interface RechargeDataParser<T> {

    RequestParams getRequestParams();

    T parse(String data);
}
