/*
 * Shows the auto-buy switch inside the payment dialog and keeps it in sync with a per-book setting
 * stored through PaymentCallback. bind inflates the layout into this view and fills it from the
 * PaymentInfo, and updatePaymentInfo refills it for new data. Both end in setAutoBuyState, which
 * hides the view for business types without auto-buy and otherwise loads the saved switch state.
 * Toggling the checkbox writes 1 or 0 back for the order's book and sends a tracking event.
 * setCallExternalListenerImpl must be called before binding for the saved state to be read or
 * written.
 */
package com.norveza.payment.paystate;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.payment.R;
import com.norveza.payment.bean.ChapterBuyRecord;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.callback.BookInfoCallback;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 支付相关自动订购设置View
 *
 */
public class PayAutoSetView extends FrameLayout implements View.OnClickListener {

    private TextView autoBuyTipText;
    private TextView autoBuyTipRightText;
    private CheckBox autoBuyCheckBox;
    private PaymentInfo paymentInfo;
    /**
     * Gateway to the stored per-book auto-buy state. When it is null, nothing is read or saved,
     * but toggles are still tracked.
     */
    private PaymentCallback callListener;

    public PayAutoSetView(Context context) {
        super(context);
    }

    public PayAutoSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.preference_content_right_auto_set) {
            if (paymentInfo != null && paymentInfo.getOrderInfo() != null) {
                OrderInfo orderInfo = paymentInfo.getOrderInfo();
                updateAutoBuy(orderInfo.getBookId(), autoBuyCheckBox.isChecked());
            }
        }
    }

    public void setCallExternalListenerImpl(PaymentCallback callListener) {
        this.callListener = callListener;
    }

    /**
     * Must run before updatePaymentInfo or any click, since it is what looks up the checkbox and
     * text views.
     */
    public void bind(Context context, PaymentInfo paymentInfo) {
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.view_payment_dialog_auto_set, this, true);
        autoBuyTipText = rootView.findViewById(R.id.view_dialog_order_checkbox_toast);
        autoBuyTipRightText = rootView.findViewById(R.id.checkbox_tips);

        autoBuyCheckBox = rootView.findViewById(R.id.preference_content_right_auto_set);

        this.paymentInfo = paymentInfo;

        refreshAutoBuyState();
    }

    private void refreshAutoBuyState() {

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

        setAutoBuyState(orderInfo);
    }

    /**
     * Unlike refreshAutoBuyState, this reads paymentInfo without a null check, so callers pass a
     * non-null value.
     */
    public void updatePaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;

        if (paymentInfo.getPaymentViewData() == null) {
            return;
        }

        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            return;
        }

        setAutoBuyState(orderInfo);
    }

    /**
     * True for five business types, among them whole-book, reward and monthly purchases; for these
     * the whole view is hidden.
     */
    public boolean isAutoBuyUnsupported(OrderInfo orderInfo){
        PaymentBusinessType paymentBusinessType = orderInfo.getPaymentBusinessType();
        return paymentBusinessType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_BOOK
                || paymentBusinessType == PaymentBusinessType.PAYMENT_BUSINESS_REWARD
                || paymentBusinessType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO
                || paymentBusinessType == PaymentBusinessType.PAYMENT_BUSINESS_READ_GIFT
                || paymentBusinessType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY;
    }

    private void setAutoBuyState(OrderInfo orderInfo) {

        // The click listener is attached here rather than in bind, so clicks are handled only once
        // an order with view data has been applied.
        autoBuyCheckBox.setOnClickListener(this);
        if (isAutoBuyUnsupported(orderInfo)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            String text = getResources().getString(R.string.auto_buy_tip);
            autoBuyTipText.setText(text);
            int tipRID = R.string.payment_dialog_auto_buy_tip_right;
            // Audio books get their own right-hand tip text.
            if (PaymentBookType.PAYMENT_AUDIO_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                tipRID = R.string.payment_dialog_auto_buy_tip_right_audio;
            }
            String textRight = getResources().getString(tipRID);
            autoBuyTipRightText.setText(textRight);
            autoBuyTipRightText.setVisibility(VISIBLE);

            if (callListener != null) {
                // The checkbox is set only when the stored record arrives and is non-null; a null
                // record leaves it as it was.
                callListener.getBookInfoDataFromDB(orderInfo.getBookId(),
                        new BookInfoCallback() {
                            @Override
                            public void onBookInfoLoaded(ChapterBuyRecord chapterBuyRecord) {
                                if (chapterBuyRecord != null) {
                                    if (autoBuyCheckBox != null) {
                                        if (1 == chapterBuyRecord.getBuyCheckboxSelectState()) {
                                            // A saved "on" is overridden when the order has
                                            // chapter benefits: the stored state is rewritten to 0
                                            // and an "off" switch event is tracked. For example, a
                                            // book saved as 1 with 2 benefit chapters ends
                                            // unchecked.
                                            if (hasChapterBenefits(orderInfo)) {
                                                updateAutoBuy(orderInfo.getBookId(), false);
                                                autoBuyCheckBox.setChecked(false);
                                            } else {
                                                autoBuyCheckBox.setChecked(true);
                                            }
                                        } else {
                                            autoBuyCheckBox.setChecked(false);
                                        }
                                    }
                                }
                            }
                        });
            }
        }
    }

    private boolean hasChapterBenefits(OrderInfo orderInfo) {
        // Only a positive count means the order has benefits; zero or a negative count means none.
        int benefits = orderInfo.getChapterBenefitsCnt();
        return benefits > 0;
    }

    private void updateAutoBuy(String bookId, boolean isChecked) {
        if (callListener != null) {
            // 开启自动订购开关则保存1，反之则保存0
            callListener.updateBookInfoDataDB(bookId, isChecked ? 1 : 0);
        }
        trackAutoBuySwitch(isChecked);
    }

    /**
     * 自动订购开关打点
     * @param isChecked 是否选中自动订购开关
     */
    private void trackAutoBuySwitch(boolean isChecked) {
        // Sends a control event on the buy popup page with the network type and the new switch
        // value. book_id and book_type are added only when the order has a non-empty book id, and
        // sub-type 4 gets its own book_type value.
        TrackerManager.TrackerEvent event = new TrackerManager.CtrlEvent();

        event.setPageId("page_buy_popup").setSpmCnt(TrackerIds.SPM_BUY_POPUP)
                .setActionId("autobuy_switch")
                .prepare()
                .putParam("network",
                        NetworkUtils.getNetworkType(AppContextHolder.getApplication()));

        if (this.paymentInfo.getOrderInfo() != null
                && !TextUtils.isEmpty(this.paymentInfo.getOrderInfo().getBookId())) {
            event.putParam("book_id",
                    this.paymentInfo.getOrderInfo().getBookId());
            event.putParam("book_type",
                    this.paymentInfo.getOrderInfo().getBookSubType() == 4 ? "himalaya" : "book");
        }

        event.putParam("switch", isChecked ? "on" : "off");

        TrackerManager.getInstance().track(event);
    }
}
