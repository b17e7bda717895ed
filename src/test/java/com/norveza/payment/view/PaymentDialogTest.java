package com.norveza.payment.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norveza.payment.R;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.bean.PaymentViewData;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.payment.callback.UserMessage;
import com.norveza.payment.model.PayableCalculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** The chapter pay dialog: its pay button buys when the balance covers the price, else recharges. */
@RunWith(RobolectricTestRunner.class)
public class PaymentDialogTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The host's side of the dialog (the reader's), handing the signed-in user's balance in. */
    private static PaymentCallback host(final String balance) {
        return (PaymentCallback) Proxy.newProxyInstance(PaymentDialogTest.class.getClassLoader(),
                new Class<?>[]{PaymentCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getUserMessage")) {
                        ((UserMessage) args[0]).setBookInfo(balance, "0", 0);
                    }
                    Class<?> returns = method.getReturnType();
                    return returns == boolean.class ? Boolean.FALSE : returns == int.class ? 0 : null;
                });
    }

    private static OrderInfo order() {
        OrderInfo order = new OrderInfo();
        order.setBookId("b1003");
        order.setChapterId("c4");
        order.setPrice("20");
        order.setPayMode(2);
        order.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_SINGLE_BOOK);
        return order;
    }

    private PaymentDialog show(OrderInfo order, String balance) {
        PaymentInfo info = new PaymentInfo();
        info.setPaymentType(PaymentType.PAYMENT_BUY_TYPE);
        info.setPaymentViewData(new PaymentViewData());
        info.setOrderInfo(order);
        info.setPayableResult(PayableCalculator.calculateOrderPayable(order, balance));
        PaymentDialog dialog = new PaymentDialog(activity, info);
        dialog.setCallExternalListenerImpl(host(balance));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private String payButtonText(String balance) {
        TextView payButton = show(order(), balance).getDialog().findViewById(R.id.view_dialog_order_pay);
        return payButton.getText().toString();
    }

    @Test
    public void payButtonRechargesWithoutBalanceAndBuysWithIt() {
        assertEquals(activity.getString(R.string.payment_dialog_buy_button_recharge_tip), payButtonText("0"));
        assertEquals(activity.getString(R.string.payment_dialog_buy_button_tip), payButtonText("20"));
    }

    @Test
    public void chapterBenefitsShowTheirEntry() {
        MemberBenefitsInfo benefits = new MemberBenefitsInfo();
        benefits.setSupportBenefit(true);
        benefits.setBenefitsType(MemberBenefitsInfo.BENEFITS_TYPE_CHAPTER);
        benefits.setChapterBenefitTotal(3);
        OrderInfo order = order();
        order.setMemberBenefitsInfo(benefits);
        PaymentDialog dialog = show(order, "20");
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.privilegeView).getVisibility());
    }
}
