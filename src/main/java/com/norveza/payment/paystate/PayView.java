/*
 * Builds the whole payment dialog body. It inflates the buy layout, picks a PayViewState subclass
 * for the order (RewardViewState for reward orders, BuyViewState otherwise), and renders the
 * total, unit, original price and deduction lines from the PaymentInfo. refreshView drives the
 * flow: checkPayable computes and stores the payable result, updatePayState lets the state label
 * the button and set its 0/1 tag, and setPayButtonEnabled then reads both. Pay-button clicks go
 * either to an external listener or to the current state, which calls the inherited BuyPresenter
 * controller. refreshPayment swaps in new PaymentInfo, rebuilds the state and repaints.
 */
package com.norveza.payment.paystate;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.NumberUtils;
import com.norveza.payment.R;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.callback.BuyResultCallback;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.payment.callback.PaymentDialogCallback;
import com.norveza.payment.callback.UserMessage;
import com.norveza.payment.view.BasePaymentView;
import com.norveza.base.toast.ToastHelper;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 整个支付对话框
 *
 */
public class PayView extends BasePaymentView implements View.OnClickListener {

    private final String TAG = CommonUtils.addSqPrefix("PayView");
    private PaymentInfo paymentInfo;

    private Context mContext;

    /**
     * Receives buy, reward and recharge start notifications from the state classes.
     */
    private PayActionListener payActionListener;

    /**
     * External click handler; when set, it replaces this view's own pay-button handling.
     */
    private View.OnClickListener buyClickListener;

    // 立即买button
    private TextView payButton;
    // 总计的ticket
    private TextView ticketText;
    // 整个金额ticket单位
    private TextView ticketUnitText;
    // 总计container
    private RelativeLayout grandTotalContainer;
    // 总计金额
    private TextView grandTotalText;
    private TextView originalPriceText;

    private RelativeLayout deductionContainer;
    private TextView deductionText;
    private TextView priceMessageText;

    /**
     * Recreated by init and by refreshPayment from the current order's business type.
     */
    private PayViewState payViewState;
    private PaymentCallback callListener;
    private String userId = "";
    private String userName = "";

    /**
     * The state receives userId and userName as these fields hold them when it is constructed; the
     * getUserMessage callback is what updates them. The order info is read without a null check,
     * so it must be present.
     */
    private void initPayViewState(PaymentInfo paymentInfo) {

        if (callListener != null) {
            callListener.getUserMessage(new UserMessage() {
                @Override
                public void setBookInfo(String userId, String userName, int loginType) {
                    PayView.this.userId = userId;
                    PayView.this.userName = userName;
                }
            });
        }
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        PaymentBusinessType paymentBusinessType = orderInfo.getPaymentBusinessType();
        if (paymentBusinessType == PaymentBusinessType.PAYMENT_BUSINESS_REWARD) {
            payViewState = new RewardViewState(mContext, this, userId, userName);
        } else {
            payViewState = new BuyViewState(mContext, this, userId, userName);
        }
    }

    public PayView(Context context, PaymentInfo paymentInfo, BuyResultCallback resultCallback,
                   PayActionListener payActionListener, View.OnClickListener clickListener,
                   PaymentDialogCallback listenerImpl, PaymentCallback callListener) {
        super(context, paymentInfo, resultCallback, callListener);

        this.paymentInfo = paymentInfo;
        this.mContext = context;
        this.payActionListener = payActionListener;
        this.buyClickListener = clickListener;
        this.callListener = callListener;
        // The inherited controller gets the dialog callback before init, so it is in place before
        // any click can reach it.
        controller.setPaymentListener(listenerImpl);
        init(context);
    }

    private void init(Context context) {

        // The state classes look up the same view ids on this view, so inflation must come before
        // initPayViewState.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_payment_dialog_buy,
                this, true);

        payButton = rootView.findViewById(R.id.view_dialog_order_pay);

        ticketText = rootView.findViewById(R.id.grand_total_ticket_text);

        ticketUnitText = rootView.findViewById(R.id.grand_total_ticket_unit_text);

        grandTotalContainer = rootView.findViewById(R.id.grand_total_text_content);

        grandTotalText = rootView.findViewById(R.id.grand_total_text);

        originalPriceText = rootView.findViewById(R.id.original_price);

        deductionContainer = rootView.findViewById(R.id.deduction_container);

        deductionText = rootView.findViewById(R.id.deduction_text);

        priceMessageText = rootView.findViewById(R.id.price_message);

        initPayViewState(paymentInfo);

        refreshView();
    }

    /**
     * 刷新PaymentView
     */
    public void refreshPayment(PaymentInfo paymentInfo, View.OnClickListener clickListener) {

        this.paymentInfo = paymentInfo;
        controller.setPaymentInfo(this.paymentInfo);
        // Re-shows the unit, button and total; the new click listener takes effect through
        // refreshView.
        ticketUnitText.setVisibility(VISIBLE);

        payButton.setVisibility(View.VISIBLE);
        grandTotalText.setVisibility(View.VISIBLE);

        this.buyClickListener = clickListener;
        initPayViewState(this.paymentInfo);
        refreshView();
    }

    public void refreshView() {

        if (paymentInfo == null) {
            return;
        }

        if (paymentInfo.getPaymentViewData() == null) {
            return;
        }

        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            return;
        }

        // Monthly orders route the external listener to the total container instead of the pay
        // button. Without an external listener, clicks come back to onClick here.
        if (buyClickListener != null) {
            if(orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
                grandTotalContainer.setOnClickListener(buyClickListener);
            } else {
                payButton.setOnClickListener(buyClickListener);
            }
        } else {
            payButton.setOnClickListener(this);
        }

        // checkPayable stores the payable result on paymentInfo, and setPayButtonEnabled reads it
        // next, so this must run before updatePayState.
        boolean payable = payViewState.checkPayable(paymentInfo);

        updatePayState(payable);

        // An empty price leaves ticket at 0; otherwise the parsed value is shown. For example,
        // price "12" shows as 12.0 via String.valueOf.
        float ticket = 0;
        if (!TextUtils.isEmpty(orderInfo.getPrice())) {
            ticket = NumberUtils.parseFloatOrZero(orderInfo.getPrice());
        }
        PaymentBookType paymentBookType = this.paymentInfo.getPaymentBookType();
        updateTicketUnit(ticket, paymentBookType);

        String originalPrice = orderInfo.getOriginalPrice();
        if (!TextUtils.isEmpty(originalPrice)) {
            originalPriceText.setText(AppContextHolder.getApplication().getString(
                    R.string.payment_dialog_norveza_total_order_price, originalPrice));
        }
        // The strike-through flag is OR-ed in on each refresh, which is harmless because setting
        // it again changes nothing.
        originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        showDeductionInfo(orderInfo);
    }

    public void updatePayState(boolean payable) {

        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            return;
        }
        // The state sets the button tag here, which setPayButtonEnabled depends on.
        payViewState.updatePayButton(getContext(), paymentInfo, payable);

        setPayButtonEnabled(paymentInfo);

        payViewState.applyTheme(orderInfo);

    }

    private void setPayButtonEnabled(PaymentInfo paymentInfo) {
        // The button is disabled only for recharging-type payments whose stored payable result is
        // not 1 and whose tag is not 0; every other case enables it.
        if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGING_TYPE) {
            if (paymentInfo.getPayableResult().getPayable() != 1) {
                if ((int) payButton.getTag() != 0) {
                    payButton.setEnabled(false);
                } else {
                    payButton.setEnabled(true);
                }
            } else {
                payButton.setEnabled(true);
            }
        } else {
            payButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        if (viewId == R.id.view_dialog_order_pay) {
            // Without a network connection, a toast is shown and no pay action starts.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastHelper.showShortToast(getContext().getString(R.string.net_error_text));
                return;
            }
            payViewState.onPayButtonClick(paymentInfo, controller, payActionListener);
        }
    }

    /**
     * 根据PaymentBookType确认该显示的单位
     */
    public void updateTicketUnit(float ticket, PaymentBookType paymentBookType) {
        String unit = "";
        // Book types not listed leave the unit empty.
        switch (paymentBookType) {
            case PAYMENT_MIGU_BOOK_TYPE:
                unit = AppContextHolder.getApplication().getString(R.string.payment_migu_unit);
                break;
            case PAYMENT_DEFAULT_BOOK_TYPE:
            case PAYMENT_AUDIO_BOOK_TYPE:
                unit = AppContextHolder.getApplication().getString(R.string.payment_dou);
                break;
        }
        // Monthly orders keep their unit and ticket text untouched.
        if (this.paymentInfo.getOrderInfo() != null &&
                this.paymentInfo.getOrderInfo().getPaymentBusinessType() != PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
            ticketUnitText.setText(unit);
            ticketText.setText(String.valueOf(ticket));
        }
    }

    /**
     * 更新抵扣信息
     */
    private void showDeductionInfo(OrderInfo orderInfo) {
        // Monthly orders skip the deduction section entirely.
        if (PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY == orderInfo.getPaymentBusinessType()) {
            return;
        }
        // Collects the ticket deduction and, for orders that are not single-book buys, the VIP
        // coupon deduction. For example, a ticket price of 3.0 and 2 coupons give both formatted
        // strings joined.
        StringBuilder sb = new StringBuilder();
        if (orderInfo.getTicketPrice() > 0.0f) {
            sb.append(AppContextHolder.getApplication().getString(R.string.deduct_ticket,
                    String.valueOf(orderInfo.getTicketPrice())));
        }
        if (!orderInfo.isSingleBookBuy() && orderInfo.getDefaultVipCouponNum() > 0) {
            sb.append(AppContextHolder.getApplication().getString(R.string.deduct_vip_coupon,
                    orderInfo.getDefaultVipCouponNum()));
        }
        String message = orderInfo.getMessage();
        // With no deduction and no message, the total container fills its parent centered
        // vertically, and the deduction line and original price are hidden. Otherwise the
        // container shrinks to 24dp, aligned bottom-left above the deduction line.
        if (sb.length() == 0 && TextUtils.isEmpty(message)) {
            deductionContainer.setVisibility(GONE);
            grandTotalContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            grandTotalContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            grandTotalContainer.setGravity(Gravity.CENTER_VERTICAL);
            originalPriceText.setVisibility(GONE);
        } else {
            grandTotalContainer.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 24f);
            grandTotalContainer.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            // The deduction text is always replaced; the message is replaced only when there is
            // content, otherwise it keeps its previous text.
            deductionText.setText(sb);
            if (!TextUtils.isEmpty(message)) {
                priceMessageText.setText(message);
            }
            deductionContainer.setVisibility(VISIBLE);
            originalPriceText.setVisibility(VISIBLE);
        }
    }
}
