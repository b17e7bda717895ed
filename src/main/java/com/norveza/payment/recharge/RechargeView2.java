package com.norveza.payment.recharge;

import com.norveza.bean.OrderInfo2;
import com.norveza.bean.PayMode;
import com.norveza.payment.callback.PaymentDefaults;
import com.norveza.payment.callback.PaymentDialogCallback;

/**
 * desc::充值视图
 */
public interface RechargeView2 {
    /**
     * 获取提供充值的页面来源
     *
     * @return 充值来源
     */
    String getPageSource();

    /**
     * 是否允许充值
     *
     * @return 是否允许充值
     */
    boolean isRechargeEnabled();

    /**
     * 设置充值监听
     *
     * @param listener 充值监听
     */
    void setPaymentListener(PaymentDialogCallback listener);

    /**
     * 开始充值
     *
     * @param payMode   充值模式
     * @param orderInfo 订单信息
     */
    void startRecharge(PayMode payMode, OrderInfo2 orderInfo);

    /**
     * 获取显示类型
     *
     * @return 返回显示类型
     */
    int getDisplayMode();

    /**
     * 设置充值监听
     *
     * @param defaults 充值监听
     */
    void setRechargeListener(PaymentDefaults defaults);

    /**
     * 获取显示最大高度
     *
     * @return 返回显示最大高度
     */
    int getMaxHeight();
}
