/*
 * Specializes the pay dialog state for purchases. It labels the pay button and the recharge
 * reminder according to whether the balance covers the order. When the button is clicked with
 * enough balance, it starts the matching purchase call on BuyPresenter and records a confirm_pay
 * tracking event. It builds on PayViewState: updatePayButton stores the 0/1 tag that
 * onPayButtonClick later reads, so both overrides call super first.
 */
package com.norveza.payment.paystate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.skin.attr.NightModeHelper;
import com.norveza.base.toast.ToastHelper;
import com.norveza.payment.R;
import com.norveza.payment.bean.BuyFromType;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.buy.BuyPresenter;
import com.norveza.support.global.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 购买支付的状态机
 *
 */
public class BuyViewState extends PayViewState {

    public BuyViewState(Context context, View rootView, String uid, String from) {
        super(context, rootView, uid, from);
    }

    @Override
    public void updatePayButton(Context context, PaymentInfo paymentInfo, boolean payable) {
        super.updatePayButton(context, paymentInfo, payable);
        if (payable) {
            // Orders from the last-chapter batch buy always get the plain buy label. Other orders
            // switch to the batch-download label when isBatchDownload is set.
            if (BuyFromType.FROM_BATCH_BUY_LAST_CHAPTER == paymentInfo.getBuyFromType()) {
                payButton.setText(context.getString(R.string.payment_dialog_buy_button_tip));
            } else {
                String btnStr = paymentInfo.isBatchDownload()? context.getResources().getString(R.string.payment_batch_download_buy) :
                        context.getResources().getString(R.string.payment_dialog_buy_button_tip);
                payButton.setText(btnStr);
            }
            payRemindText.setVisibility(View.GONE);
        } else {
            // When the order is not payable, the button becomes a recharge prompt. The reminder
            // appears only when the pay info carries non-empty copywriting, and it is drawn with
            // the night-mode-aware background.
            payButton.setText(context.getResources().getString(R.string.payment_dialog_buy_button_recharge_tip));
            if (paymentInfo.getPay() == null || TextUtils.isEmpty(paymentInfo.getPay().getCopywriting())) {
                payRemindText.setVisibility(View.GONE);
            } else {
                payRemindText.setBackgroundDrawable(NightModeHelper.getNightDrawable(R.drawable.view_dialog_order_pay_remind_shape));
                payRemindText.setVisibility(View.VISIBLE);
                payRemindText.setText(paymentInfo.getPay().getCopywriting());
            }
        }
    }

    @Override
    public void onPayButtonClick(PaymentInfo paymentInfo, BuyPresenter controller,
                                 PayActionListener payActionListener) {
        // The base call handles the recharge case (tag 1) first, and the code below acts only on
        // tag 0. updatePayButton must already have set the tag, or the Integer unboxing fails.
        super.onPayButtonClick(paymentInfo, controller, payActionListener);
        if (payButton != null) {
            int payType = (Integer) payButton.getTag();

            if (payType == 0 && paymentInfo != null) { // 余额已足够，需支付
                OrderInfo orderInfo = paymentInfo.getOrderInfo();
                if (orderInfo != null) {
                    AppLog.debug(TAG, "[onClickBuyButton] bookid="
                            + orderInfo.getBookId() + ",cid="
                            + orderInfo.getChapterId()
                            + ",bookName=" + orderInfo.getBookName()
                            + ",firstCid=" + orderInfo.getFirstChapterId()
                            + ",detail=" + orderInfo.getOrderDetail()
                            + ",lastCid=" + orderInfo.getLastChapterId()
                            + ",lastCName=" + orderInfo.getLastChapterName());
                    // Pay mode 1 goes straight to payWithInfo. Any purchase call is made only when
                    // a listener is present, right after onBuyStart.
                    if (orderInfo.getPayMode() == 1) {
                        if (payActionListener != null) {
                            payActionListener.onBuyStart();
                            controller.payWithInfo(paymentInfo, false);
                        }
                    } else {
                        if (payActionListener != null) {
                            payActionListener.onBuyStart();
                            // Multi-chapter or batch-business orders go through payOrder, and only
                            // when the payable result stored by checkPayable is 1. A single
                            // chapter goes through payWithInfoFlagged instead.
                            if (orderInfo.getChapterCount() > 1 ||
                                    orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_BATCH) {
                                if (paymentInfo.getPayableResult().getPayable() == 1) {
                                    controller.payOrder(orderInfo, false);
                                }
                            } else {
                                controller.payWithInfoFlagged(paymentInfo, false);
                            }
                        }
                    }
                } else {
                    // Without order info nothing is bought, but the tracking below still runs with
                    // an empty book id.
                    ToastHelper.showShortToast(mContext.getResources().getString(R.string.payment_dialog_buy_fail_tip));
                }
                // Capacity 2 matches the most params added: book_type, plus batch_name when more
                // than one chapter is bought. For example, 5 chapters puts the batch string
                // formatted with 5.
                Map<String, String> params = new HashMap<>(2);
                if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getBookId()) ) {
                    int bookSubType = orderInfo.getBookSubType();
                    // Sub-type 4 is reported under its own book_type value, and every other
                    // sub-type reports book.
                    params.put("book_type", bookSubType == 4 ? "himalaya" : "book");
                    if (orderInfo.getChapterCount() > 1) {
                        params.put("batch_name", mContext.getString(R.string.read_batch_pay_str, orderInfo.getChapterCount()));
                    }
                }
                trackEvent("confirm_pay", orderInfo != null ? orderInfo.getBookId() : "", params);
            }
        }
    }

}
