/*
 * Thin facade over PayDescModel: it builds one model from the context and callback and forwards
 * each call unchanged. setPaymentInfo must be called first for getBeanList and filterBeanList to
 * return anything built from payment data. loadBalance replies on the given Handler.
 */
package com.norveza.payment.paydesc;

import android.content.Context;
import android.os.Handler;

import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.callback.PaymentCallback;

import java.util.List;

/**
 * 支付相关共用的数据设置和操作。
 */
public class PayDescManager {

    private PayDescModel model;

    public PayDescManager(Context context, PaymentCallback payCallback) {
        model = new PayDescModel(context, payCallback);
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        model.setPaymentInfo(paymentInfo);
    }

    /**
     * 查询用户余额
     */
    public void loadBalance(final boolean delay, final boolean fromBuy,
                            final Handler handler) {
        // The result arrives later as a Message on handler, not as a return value.
        model.loadBalance(delay, fromBuy, handler);
    }

    /**
     * 计算应付结果
     */
    public PayableResult calculatePayable(float price, float minus, float beans) {
        return model.calculatePayable(price, minus, beans);
    }

    /**
     * 获取可用的书券列表
     */
    public List<ChapterBatchBeanInfo> getBeanList() {
        return model.getBeanList();
    }

    /**
     * 过滤出可用的书券列表
     */
    public List<ChapterBatchBeanInfo> filterBeanList(List<ChapterBatchBeanInfo> beanList) {
        // Matching uses the order info from the PaymentInfo set earlier, not the list cached by
        // getBeanList.
        return model.filterBeanList(beanList);
    }

}
