/*
 * Payment view that, when shown, writes the provider's new price into the order and opens a
 * confirmation dialog; confirming continues the purchase through the controller inherited from
 * BasePaymentView. Monthly orders show the caller's prompt text, and their confirm button calls
 * buyOrderDirect after the dialog callback has been passed to the controller. All other orders
 * show a tip built from the old and new prices, and their confirm button routes the purchase by
 * payment type and pay mode. setPromptMsg must be called before show, because the monthly dialog
 * reads the prompt when it is built; setPaymentListener must be called before the monthly confirm
 * is clicked.
 */
package com.norveza.payment.pricechange;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.payment.R;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.payment.callback.BuyResultCallback;
import com.norveza.payment.callback.PaymentDialogCallback;
import com.norveza.payment.view.BasePaymentView;
import com.norveza.support.global.AppLog;

/**
 * 价格变动
 */
public class PriceChangeView extends BasePaymentView {

    private final String TAG = CommonUtils.addSqPrefix("PriceChangeView");

    private Context mContext;

    /**
     * Read only by the monthly dialog; other orders build their own message from the prices.
     */
    private String promptMsg;

    /**
     * Passed to the controller only on the monthly path.
     */
    private PaymentDialogCallback paymentListener;

    private PaymentInfo paymentInfo;

    private PriceProvider priceProvider;

    /**
     * 初始化参数
     *
     * @param context         上下文
     * @param paymentInfo     支付相关信息
     * @param priceProvider   价格提供类
     * @param buyResultCallback 回调
     * @param paymentCallback   支付弹窗内部操作回调
     */
    public PriceChangeView(Context context, PaymentInfo paymentInfo,
                           PriceProvider priceProvider,
                           BuyResultCallback buyResultCallback,
                           PaymentCallback paymentCallback) {
        super(context, paymentInfo, buyResultCallback, paymentCallback);
        this.mContext = context;
        this.paymentInfo = paymentInfo;
        this.priceProvider = priceProvider;
    }

    public void setPromptMsg(String promptMsg) {
        this.promptMsg = promptMsg;
    }

    public void setPaymentListener(PaymentDialogCallback paymentListener) {
        this.paymentListener = paymentListener;
    }

    /**
     * 显示
     */
    public void show() {
        // Nothing is shown when the payment info, the price provider or the order is missing.
        if (paymentInfo == null || priceProvider == null) {
            return;
        }

        if (paymentInfo.getOrderInfo() == null) {
            return;
        }

        if (paymentInfo.getOrderInfo().getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
            // The new price is written before the dialog opens, so the order keeps it even if the
            // user cancels.
            paymentInfo.getOrderInfo().setPrice(priceProvider.getNewPrice());
            // The cancel button has no listener, so cancelling only closes the dialog.
            new SqAlertDialog.Builder(mContext).setLayoutStyle(1)
                    .setTitle(mContext.getResources()
                            .getString(R.string.payment_price_change_title))
                    .setMessage(promptMsg)
                    .setGravity(Gravity.CENTER)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(mContext.getResources().getString(R.string.payment_price_change_monthly),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    buyMonthly();
                                }
                            }).show2();

        } else {
            // The original price comes from the provider, not from the order, so it stays correct
            // after the order price is overwritten on the next line.
            String originalPrice = priceProvider.getOriginalPrice();
            paymentInfo.getOrderInfo().setPrice(priceProvider.getNewPrice());
            // The string resource gets two format arguments, the original price first and the new
            // price second.
            String tipMessage = getContext().getString(R.string.price_change_tip, originalPrice,
                    priceProvider.getNewPrice());
            new SqAlertDialog.Builder(mContext).setLayoutStyle(1)
                    .setTitle(mContext.getResources()
                            .getString(R.string.payment_price_change_title))
                    .setMessage(tipMessage)
                    .setGravity(Gravity.CENTER)
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            null)
                    .setPositiveButton(mContext.getResources()
                                    .getString(R.string.payment_price_change_buy),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    continueBuy();
                                }
                            }).show2();
        }

    }

    /**
     * 购买包月
     */
    private void buyMonthly() {
        // A null order skips the purchase; the dialog callback is handed to the controller just
        // before the direct buy.
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo != null) {
            controller.setPaymentListener(paymentListener);
            controller.buyOrderDirect(orderInfo);
        }
    }

    /**
     * 继续购买
     */
    private void continueBuy() {
        // Routing example: PAYMENT_BUY_TYPE with pay mode 1 calls payWithInfo, and with pay mode 2
        // calls payWithInfoFlagged; any other pay mode, or any payment type other than the two
        // checked below, starts no purchase.
        if (paymentInfo == null) {
            return;
        }

        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            return;
        }

        AppLog.debug(
                TAG,
                "[continueBuy] bookid=" + orderInfo.getBookId()
                        + ",cid=" + orderInfo.getChapterId()
                        + ",bookName=" + orderInfo.getBookName()
                        + ",firstCid=" + orderInfo.getFirstChapterId()
                        + ",detail=" + orderInfo.getOrderDetail()
                        + ",lastCid=" + orderInfo.getLastChapterId()
                        + ",lastCName=" + orderInfo.getLastChapterName()
                        + ",getPaymentType=" + paymentInfo.getPaymentType()
                        + ",payMode=" + orderInfo.getPayMode()
                        + ",getPaymentBusinessType=" + orderInfo.getPaymentBusinessType());

        if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_TYPE) {
            if (orderInfo.getPayMode() == 1) {
                controller.payWithInfo(paymentInfo, false);
            } else if (orderInfo.getPayMode() == 2) {
                controller.payWithInfoFlagged(paymentInfo, false);
            }
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_BATCH_TYPE) {
            // A batch buy of a book or RDO with pay mode 1 goes through payWithInfo; every other
            // batch combination goes through payOrder with the order alone.
            if ((orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_BOOK
                    || orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO)
                    && orderInfo.getPayMode() == 1) {
                controller.payWithInfo(paymentInfo, false);
            } else {
                controller.payOrder(orderInfo, false);
            }
        }
    }

}
