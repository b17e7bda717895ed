/*
 * Contract for payment operations: chapter, batch and whole-book purchases and monthly
 * subscription start with a Handler that later receives the outcome as a Message, and the handle
 * methods post-process a returned BuyBookInfo. Catalog, wallet and status updates go to the
 * callback set through setCallExternalListener; in PaymentModelImpl they are skipped when none is
 * set.
 */
package com.norveza.payment.model;

import android.os.Handler;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.callback.PaymentCallback;

public interface PaymentModel {

    void setCallExternalListener(PaymentCallback paymentCallbackInterface);

    /**
     * isContentPayBack selects which success message the implementation posts.
     */
    void buyChapter(PaymentInfo paymentInfo, Handler mHandler, boolean isContentPayBack);

    void buyBatch(OrderInfo orderInfo, Handler mHandler);

    void buyBook(PaymentInfo paymentInfo, Handler mHandler);

    void openMonthlyPay(OrderInfo orderInfo, Handler mHandler);

    void handleBuyResult(BuyBookInfo buyBookInfo);

    void handleBatchBuyResult(BuyBookInfo buyBookInfo);


    /**
     * 处理按章购买的目录数据
     *
     * @param bookId      书id
     * @param payModeType 支付书籍类型
     */
    void updateChapterCatalog(String bookId, int payModeType);
}
