package com.norveza.payment.memberprivilege;

import static org.junit.Assert.assertEquals;

import com.norveza.controller.network.data.Result;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchInfo;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchResultInfo;
import com.norveza.payment.memberprivilege.match.PrivilegeMatchTask;
import com.norveza.support.appconfig.AppConfigContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.NorvezaServer;
import server.ServerData;

/** The pay dialog's VIP chapter coupons, matched by the server through the app's match request. */
@RunWith(RobolectricTestRunner.class)
public class VipCouponMatchTest {

    @Test
    public void couponsPayPaidChaptersAndLeaveTheRestOfThePrice() throws Exception {
        ServerData data = NorvezaServer.startShared().getData();
        AppConfigContext.setContext(RuntimeEnvironment.getApplication());
        String userId = data.signIn("13900001406", "123456").userId;

        PrivilegeMatchInfo info = new PrivilegeMatchInfo();
        info.setUid(userId);
        info.setBid("b1003");
        info.setCid("c3");
        info.setChapterCount(2);
        info.setBeanIds("");
        info.setBatchType("1");

        PrivilegeMatchResultInfo.PrivilegeMatchResult none = match(info);
        assertEquals("20", none.getOrgPrice());
        assertEquals("20", none.getCurPrice());
        assertEquals(0, none.getVipChapterCount());

        data.store("vipCoupons").addProperty(userId, 3);
        PrivilegeMatchResultInfo.PrivilegeMatchResult matched = match(info);
        assertEquals("0", matched.getCurPrice());
        assertEquals(1, matched.getVipChapterCount());
    }

    private static PrivilegeMatchResultInfo.PrivilegeMatchResult match(PrivilegeMatchInfo info) {
        Result<PrivilegeMatchResultInfo> result = new PrivilegeMatchTask(info).getNetData();
        assertEquals(200, (int) result.getCode());
        assertEquals(200, result.getResult().getState());
        return result.getResult().data;
    }
}
