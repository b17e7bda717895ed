package com.norveza.support.charge.alipay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Alipay through its stand-in: unpaid unless the test itself sets a result, and the codes the app maps.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayPayTest {

    @Test
    public void unpaidEndsCancelledAndOnlyTheTestsOwnCallPays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(2, AlipayApi.doPay(activity, "order=1"));
        PayTask.setNextResultForTest("resultStatus={9000};memo={};result={}");
        assertEquals(0, AlipayApi.doPay(activity, "order=1"));
        assertEquals(2, AlipayApi.doPay(activity, "order=1"));
        PayTask.setNextResultForTest("resultStatus={8000};memo={};result={}");
        assertEquals(3, AlipayApi.doPay(activity, "order=1"));
        PayTask.setNextResultForTest("resultStatus={4100};memo={};result={}");
        assertEquals(1, AlipayApi.doPay(activity, "order=1"));
    }
}
