package com.norveza.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norveza.account2.AccountUtil;
import com.norveza.launch.Launcher;
import com.norveza.payment.PayJobSteps;
import com.norveza.router.SchemeConfig;
import com.norveza.user.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.NorvezaServer;

/**
 * Monthly membership and its recharge from the program's start: the VIP page (the app URL "vip")
 * offers the server's packages and pay modes; Alipay's billing stand-in leaves the order unpaid,
 * WeChat is missing on the host, and no membership starts. A member's renewal: the page shows the
 * membership's end, and an unpaid renewal leaves it as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberPayJobTest {

    @Test
    public void vipPageOffersThePackagesAndAnUnpaidPaymentOpensNothing() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Launcher app = new Launcher();
        PayJobSteps steps = new PayJobSteps(app);
        app.run(null, "click:同意;allow;allow");
        app.step("signin:13800000001");
        String userId = AccountUtil.getCurrentUserId();
        assertTrue(userId, LoginManager.isLogin());
        // the start's update dialog, put off first
        app.step("until:以后再说");
        app.step("click:以后再说");
        String screen = steps.until("url:" + SchemeConfig.pageUrlPrefix + "vip", "已优惠");
        assertTrue(screen, screen.contains("1个月") && screen.contains("3个月") && screen.contains("支付宝支付"));
        assertTrue(screen, screen.contains("¥15 已优惠¥5"));
        // the privileges' details, and back
        screen = app.step("click:查看详情");
        assertTrue(screen, screen.contains("[dialog]") && screen.contains("会员书籍全部免费"));
        screen = app.step("click:确定");
        assertFalse(screen, screen.contains("会员书籍全部免费"));
        // the 3 months' package, tapped, prices the buy
        screen = app.step("click:3个月");
        assertTrue(screen, screen.contains("¥40 已优惠¥20"));

        app.step("click:开通会员");
        assertEquals(context.getString(com.norveza.controller.charge.R.string.recharge_cancel), steps.toast());
        assertFalse(NorvezaServer.startShared().getData().store("monthly").has(userId));

        ShadowToast.reset();
        Thread.sleep(1000); // the button takes one click a second
        app.step("click:微信支付");
        app.step("click:开通会员");
        assertEquals(context.getString(com.norveza.controller.charge.R.string.request_weixin_fail), steps.toast());
        assertFalse(NorvezaServer.startShared().getData().store("monthly").has(userId));

        // renewal: a member (the membership the test's own call gives) sees the card with its end; an unpaid renewal keeps it
        long end = System.currentTimeMillis() / 1000 + 5 * 24 * 3600;
        NorvezaServer.startShared().getData().store("monthly").addProperty(userId, end);
        screen = steps.until("url:" + SchemeConfig.pageUrlPrefix + "vip", "到期");
        String endDay = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(end * 1000));
        assertTrue(screen, screen.contains("已开通") && screen.contains(endDay + "到期"));
        ShadowToast.reset();
        Thread.sleep(1000);
        app.step("click:支付宝支付");
        app.step("click:开通会员");
        assertEquals(context.getString(com.norveza.controller.charge.R.string.recharge_cancel), steps.toast());
        assertEquals(end, NorvezaServer.startShared().getData().store("monthly").get(userId).getAsLong());
    }
}
