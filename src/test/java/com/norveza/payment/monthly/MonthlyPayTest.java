package com.norveza.payment.monthly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norveza.support.appconfig.AppConfigContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.NorvezaServer;
import server.ServerData;

/** Opening and renewing the monthly membership through the app's monthly pay model. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyPayTest {

    private ServerData data;
    private String userId;

    @Before
    public void setUp() throws Exception {
        data = NorvezaServer.startShared().getData();
        AppConfigContext.setContext(RuntimeEnvironment.getApplication());
        userId = data.signIn("13900001405", "123456").userId;
        data.setBalance(userId, 0);
    }

    private MonthlyPayPayBean buy(String month, float price) {
        MonthlyPayParams params = new MonthlyPayParams();
        params.setMonth(month);
        params.setPrice(price);
        params.setBeanIds("");
        return new MonthlyPayModel().fetchMonthlyPayInfo(params, userId);
    }

    @Test
    public void openingIsRefusedWithoutBalanceThenOpensAndRenews() {
        MonthlyPayPayBean unpaid = buy("1", 15);
        assertEquals(13, unpaid.state);
        assertNull(unpaid.data);

        data.setBalance(userId, 40);
        MonthlyPayPayBean opened = buy("1", 15);
        assertEquals(200, opened.state);
        long firstEnd = opened.data.userInfo.getExpiredTime();
        assertTrue(firstEnd > System.currentTimeMillis() / 1000);
        assertEquals(25, data.balance(userId));

        MonthlyPayPayBean renewed = buy("1", 15);
        assertEquals(30L * 24 * 3600, renewed.data.userInfo.getExpiredTime() - firstEnd);
        assertEquals(10, data.balance(userId));
    }
}
