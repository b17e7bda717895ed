/*
 * Base for payment dialog UI in which every method is an empty no-op, so a subclass supplies the
 * rendering. Callers drive it through showDialog with a view type, dismissDialog, loading and
 * error flags, messages, batch chapter lists and the untyped onEvent channel.
 */
package com.norveza.payment.callback;

import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.bean.PaymentDialogViewType;

import java.util.List;

/**
 * 单独处理支付弹框ui交互
 */
public class PaymentDialogView {


    /**
     * 根据业务类型处理展示问题
     */
    public void showDialog(PaymentDialogViewType paymentDialogViewType) {

    }


    /**
     * 隐藏所有的弹框
     */
    public void dismissDialog() {

    }

    /**
     * 展示批量购买弹框的展开状态
     */
    public void showBatchChapters(List<ChapterBatchBeanInfo> batchBeanInfos, List<ChapterBatchBeanInfo> disableBatchBeanInfos) {

    }

    public void showPaymentError(boolean error, String event) {

    }

    public void setLoading(boolean isLoading) {

    }


    /**
     * 通过event控制不同逻辑
     */
    public void onEvent(Object event) {

    }


    public void showMessage(String msg) {

    }


}
