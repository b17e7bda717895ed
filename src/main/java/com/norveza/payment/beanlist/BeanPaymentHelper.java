/*
 * Applies the chosen bean tickets to an order and stores the payable result, computed by the
 * inherited calculatePayable, on the shared PaymentInfo.
 */
package com.norveza.payment.beanlist;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.model.PaymentModelImpl;

import java.util.List;

public class BeanPaymentHelper extends PaymentModelImpl {

    private PaymentInfo paymentInfo;

    public BeanPaymentHelper(Context context, PaymentInfo paymentInfo) {
        super(context);
        this.paymentInfo = paymentInfo;
    }

    /**
     * 计算当前阅点、阅豆应付
     */
    protected void applyBeanPayment(List<ChapterBatchBeanInfo> batchBeanInfoList, String balance) {
        // Sums the selected beans' prices, so beans priced 5 and 10 give a bean value of 15. It
        // then parses the balance and the order price as floats, taking 0 when a string is empty,
        // records the bean list on the order and stores calculatePayable's result.
        int payBeanValue = 0;
        if (batchBeanInfoList != null && !batchBeanInfoList.isEmpty()) {
            for (ChapterBatchBeanInfo beanInfo : batchBeanInfoList) {
                payBeanValue = payBeanValue + beanInfo.getBeanPrice();
            }
        }

        float currentBalance = 0;
        if (!TextUtils.isEmpty(balance)) {
            currentBalance = Float.parseFloat(balance);
        }

        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        orderInfo.setBeanList(batchBeanInfoList);

        float orderPrice = 0;
        if (!TextUtils.isEmpty(orderInfo.getPrice())) {
            orderPrice = Float.parseFloat(orderInfo.getPrice());
        }
        PayableResult payableInfo = calculatePayable(currentBalance, payBeanValue, orderPrice);
        paymentInfo.setPayableResult(payableInfo);
        paymentInfo.setOrderInfo(orderInfo);
    }
}
