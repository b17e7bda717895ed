/*
 * Declares the four ways a caller can start a purchase: from payment info, from flagged payment
 * info, from an order, or from an order with a dialog listener.
 */
package com.norveza.payment.buy;

import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.callback.PaymentDialogCallback;

public interface BuyEntryPoint {

    void payWithInfo(PaymentInfo paymentInfo, boolean isAutoDownload);

    void payWithInfoFlagged(PaymentInfo paymentInfo,
                                       boolean isAutoDownload);

    void payOrder(OrderInfo orderInfo, boolean isAutoDownload);

    void payOrderWithListener(OrderInfo orderInfo, PaymentDialogCallback paymentListener);
}
