/*
 * Base display state for the payment dialog, shared by BuyViewState and RewardViewState. It looks
 * up the dialog's views on the root view it is given and decides through checkPayable whether the
 * balance covers the order. updatePayButton marks the pay button with a tag of 0 (payable) or 1
 * (needs recharge). onPayButtonClick reads that tag and handles only the recharge case here,
 * leaving the payable case to subclasses. The tracking helpers send control events for the buy
 * popup page.
 */
package com.norveza.payment.paystate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.NumberUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.R;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.buy.BuyPresenter;
import com.norveza.payment.model.PayableCalculator;
import com.norveza.support.global.app.AppContextHolder;

import java.util.List;
import java.util.Map;

/**
 * 显示状态机
 */
class PayViewState {

    static final String TAG = CommonUtils.addSqPrefix("PayViewState");
    /**
     * Passed into the payable calculations in checkPayable.
     */
    String userId;
    private String userName = "";
    protected Context mContext;
    TextView ticketText;
    TextView grandTotalText;
    TextView payButton;
    TextView ticketUnitText;
    RelativeLayout grandTotalContainer;
    protected TextView originalPriceText;
    protected TextView payRemindText;
    View buyContainer;
    View mRootView;

    /**
     * Each view is looked up by id on rootView, so the buy layout must already be inflated into
     * it; a missing id leaves the field null.
     */
    PayViewState(Context context, View rootView, String uid, String from) {
        mContext = context;
        userId = uid;
        userName = from;

        ticketText = rootView.findViewById(R.id.grand_total_ticket_text);
        grandTotalText = rootView.findViewById(R.id.grand_total_text);
        payButton = rootView.findViewById(R.id.view_dialog_order_pay);
        ticketUnitText = rootView.findViewById(R.id.grand_total_ticket_unit_text);
        grandTotalContainer = rootView.findViewById(R.id.grand_total_text_content);
        originalPriceText = rootView.findViewById(R.id.original_price);
        payRemindText = rootView.findViewById(R.id.view_dialog_order_pay_remind);
        buyContainer = rootView.findViewById(R.id.view_pay_dialog_buy_container);
        mRootView = rootView.findViewById(R.id.view_pay_dialog_buy_root);
    }

    /**
     * 检查余额是否足够
     *
     * @return true 表示足够，false 表示不够
     */
    public boolean checkPayable(PaymentInfo paymentInfo) {

        OrderInfo orderInfo = paymentInfo.getOrderInfo();

        // A whole-book benefits order returns true at once, without storing a new payable result
        // on paymentInfo.
        if (orderInfo.isUseBookBenefitsBuy()) {
            // 当前订单是整本书权益自动购买,直接可以进行购买，不需要考虑银子，金豆等因素
            return true;
        }

        PayableResult payableResult;
        if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
            // For monthly orders the bean prices are summed (beans of 3 and 5 give a total of 8)
            // and passed with the parsed order price to calculatePayable.
            float balance = NumberUtils.parseFloatOrZero(orderInfo.getPrice());
            List<ChapterBatchBeanInfo> beanInfoList = orderInfo.getBeanList();
            float totalPrice = 0;
            if (beanInfoList != null && !beanInfoList.isEmpty()) {
                for (ChapterBatchBeanInfo info : beanInfoList) {
                    totalPrice += (float) info.getBeanPrice();
                }
            }
            payableResult = PayableCalculator.calculatePayable(
                    NumberUtils.parseFloatOrZero(userId), totalPrice, balance);
        } else {
            payableResult = PayableCalculator.calculateOrderPayable(orderInfo, userId);
        }

        // The stored result is read later by PayView.setPayButtonEnabled and by BuyViewState's
        // batch branch.
        paymentInfo.setPayableResult(payableResult);

        return payableResult.getPayable() == 1;
    }

    /**
     * 更新购买按钮显示
     */
    public void updatePayButton(Context context, PaymentInfo paymentInfo,
                                boolean payable) {
        // Tag 0 means payable and 1 means a recharge is needed. onPayButtonClick and PayView read
        // this tag, so subclasses call this before setting their own text.
        if (payable) {
            payButton.setTag(0);
        } else {
            payButton.setTag(1);
        }
    }

    /**
     * 应用主题信息
     */
    public void applyTheme(OrderInfo orderInfo) {

        DynamicAttrs.setBackground(mContext, grandTotalContainer, R.color.c6);

        DynamicAttrs.setTextColor(mContext, grandTotalText, R.color.c1);

    }

    /**
     * 用于支付按钮的点击事件，实现基类为支付充值相关
     */
    public void onPayButtonClick(PaymentInfo paymentInfo, BuyPresenter controller,
                                 PayActionListener payActionListener) {
        if (payButton != null) {
            // Unboxing the tag requires updatePayButton to have run first.
            int payType = (Integer) payButton.getTag();

            // The recharge event is tracked even when no listener is set, with an empty book id
            // when order info is missing.
            if (payType == 1) { // 余额不足，需充值
                if (payActionListener != null) {
                    payActionListener.onRechargeStart();
                }
                trackSimpleEvent("recharge_and_pay", paymentInfo != null && paymentInfo.getOrderInfo() != null ?
                        paymentInfo.getOrderInfo().getBookId() : "");
            }
        }
    }

    /**
     * 用户打点
     *
     * @param actionId 行为id
     * @param bookId 书籍id
     */
    protected void trackSimpleEvent(String actionId, String bookId) {
        trackEvent(actionId, bookId, null);
    }

    protected void trackEvent(String actionId, String bookId, Map<String, String> params) {
        // An empty action id sends nothing, and an empty book id omits book_id. Every entry of
        // params is added after the network type.
        if (!TextUtils.isEmpty(actionId)) {
            TrackerManager.TrackerEvent event = new TrackerManager.CtrlEvent();
            event.setPageId("page_buy_popup")
                    .setSpmCnt(TrackerIds.SPM_BUY_POPUP)
                    .setActionId(actionId)
                    .prepare()
                    .putParam("network",
                            NetworkUtils.getNetworkType(AppContextHolder.getApplication()));

            if (!TextUtils.isEmpty(bookId)) {
                event.putParam("book_id", bookId);
            }
            if (params != null) {
                for (String key : params.keySet()) {
                    event.putParam(key, params.get(key));
                }
            }
            TrackerManager.getInstance().track(event);
        }
    }
}
