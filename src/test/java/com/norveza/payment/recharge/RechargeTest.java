package com.norveza.payment.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norveza.bean.BizOrderResult;
import com.norveza.controller.network.data.Result;
import com.norveza.support.appconfig.AppConfigContext;
import com.norveza.support.charge.PayServiceResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.NorvezaServer;

/**
 * A recharge through the app's controller: the order comes from the server, Alipay's stand-in
 * leaves it unpaid, and WeChat is missing on the host.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private Activity activity;

    /** What the controller reports: a failed payment, or the order's processing result. */
    private static class Outcome implements RechargeController.RechargeResultCallback<BizOrderResult<Object>> {
        volatile PayServiceResult payResult;
        volatile Result<BizOrderResult<Object>> orderResult;

        @Override
        public void onResult(Result<BizOrderResult<Object>> result) {
            orderResult = result;
        }

        @Override
        public void onPayResult(PayServiceResult result) {
            payResult = result;
        }
    }

    @Before
    public void setUp() throws Exception {
        NorvezaServer.startShared();
        AppConfigContext.setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Outcome recharge(String payMode) throws InterruptedException {
        RechargeOrder order = new RechargeOrder();
        order.setPayMode(payMode);
        order.setPrice("6");
        order.setProductId("p6");
        order.setUserId("u1");
        order.setBizCode("recharge");
        Outcome outcome = new Outcome();
        new RechargeController<Object>(activity).pay(order, outcome);
        long end = System.currentTimeMillis() + 10000;
        while (outcome.payResult == null && outcome.orderResult == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }

    @Test
    public void alipayRechargeIsLeftUnpaid() throws Exception {
        Outcome outcome = recharge("1");
        assertNull(outcome.orderResult);
        assertEquals(PayServiceResult.ERROR_CODE_CANCELED, outcome.payResult.getErrorCode());
        assertNotNull(outcome.payResult.getOrderId());
    }

    @Test
    public void paymentTheSdkReportsIsNotGrantedWhileTheServerHasNotSeenIt() throws Exception {
        PayTask.setNextResultForTest("resultStatus={9000};memo={};result={}");
        Outcome outcome = recharge("1");
        assertNull(outcome.payResult);
        BizOrderResult<Object> order = outcome.orderResult.getResult();
        assertTrue(order.isPending());
        assertFalse(order.getStatus() == 1);
    }

    @Test
    public void weChatRechargeWithoutTheAppFails() throws Exception {
        Outcome outcome = recharge("4");
        assertEquals(PayServiceResult.ERROR_CODE_ERROR, outcome.payResult.getErrorCode());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.norveza.controller.ui.R.id.tvTextToast);
        assertEquals(activity.getString(com.norveza.controller.charge.R.string.request_weixin_fail),
                toast.getText().toString());
    }
}
