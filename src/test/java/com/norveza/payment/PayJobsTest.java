package com.norveza.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.launch.Launcher;
import com.norveza.user.LoginManager;
import com.norveza.user.data.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.NorvezaServer;

/** The pay jobs from the program's start: the launcher, past the protocol and the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    private final Launcher app = new Launcher();

    /** Runs the step, then lets the clock move on until the screen shows text (requests answer on their own threads). */
    private String until(String step, String text) throws InterruptedException {
        String screen = app.step(step);
        for (int i = 0; i < 50 && !screen.contains(text); i++) {
            Thread.sleep(100);
            screen = app.step("wait:1");
        }
        return screen;
    }

    /** Signs in as the server's user 10001 through the app's own phone login (sign-in is a stand-in: any 6-digit code). */
    private void signIn() throws InterruptedException {
        UserRepository.obtain().phoneLogin("13800000001", "123456", result -> { });
        for (int i = 0; i < 50 && !LoginManager.isLogin(); i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        assertTrue(LoginManager.isLogin());
    }

    /** The text of the app's last toast (it shows its own toast view). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.norveza.controller.ui.R.id.tvTextToast)).getText().toString();
    }

    @Test
    public void vipPageOffersThePackagesAndAnUnpaidPaymentOpensNothing() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        app.run(null, "click:同意;allow");
        signIn();
        String screen = until("url:shuqilite://page=vip", "已优惠");
        assertTrue(screen, screen.contains("1个月") && screen.contains("3个月") && screen.contains("支付宝支付"));
        assertTrue(screen, screen.contains("¥15 已优惠¥5"));

        // Alipay's stand-in leaves the order unpaid: the page says so and no membership starts
        app.step("click:开通会员");
        for (int i = 0; i < 50 && toast() == null; i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        assertEquals(context.getString(com.norveza.controller.charge.R.string.recharge_cancel), toast());
        assertFalse(NorvezaServer.startShared().getData().store("monthly").has("10001"));

        // no WeChat on the host
        ShadowToast.reset();
        Thread.sleep(1000); // the button takes one click a second
        app.step("click:微信支付");
        app.step("click:开通会员");
        for (int i = 0; i < 50 && toast() == null; i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        assertEquals(context.getString(com.norveza.controller.charge.R.string.request_weixin_fail), toast());
    }
}
