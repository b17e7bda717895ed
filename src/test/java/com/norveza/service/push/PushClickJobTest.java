package com.norveza.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norveza.account2.AccountUtil;
import com.norveza.launch.Launcher;
import com.norveza.router.PageUrls;
import com.taobao.agoo.TaobaoBaseIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * The start registers push and binds the app's user to it, and a sign-in binds the signed-in user;
 * a push message that reaches the started app shows its notification; a click opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushClickJobTest {

    /** The user that the push service holds for this device (the Agoo stand-in keeps it with its registration). */
    private static String boundAlias(Application app) {
        return app.getSharedPreferences("agoo_register", Context.MODE_PRIVATE).getString("alias", null);
    }

    @Test
    public void pushMessageShowsANotificationWhoseClickOpensItsPage() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow");
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(app.getSharedPreferences("agoo_register", Context.MODE_PRIVATE).getString("deviceToken", null));
        assertNotNull(boundAlias(app));

        launcher.step("signin:13800000021");
        String user = AccountUtil.getCurrentUserId();
        long end = System.currentTimeMillis() + 30_000;
        while (!user.equals(boundAlias(app)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(user, boundAlias(app));

        String body = "{\"type\":1,\"title\":\"意见反馈\",\"text\":\"说说你的想法\",\"target\":\""
                + PageUrls.PAGE_FEEDBACK.replace("\"", "\\\"") + "\"}";
        Intent message = new Intent(TaobaoBaseIntentService.ACTION_MESSAGE)
                .putExtra("id", "msg-7").putExtra("body", body);
        Robolectric.buildService(com.norveza.controller.lite.TaobaoIntentService.class, message)
                .create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        end = System.currentTimeMillis() + 30_000;
        while (shown.isEmpty() && System.currentTimeMillis() < end) {
            launcher.step("wait:1");
            shown = shadowOf(nm).getAllNotifications();
        }

        Notification notification = shown.get(0);
        assertEquals("意见反馈", notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        String screen = launcher.step("until:[com.norveza.feedback.FeedBackActivity]");
        assertTrue(screen, screen.startsWith("[com.norveza.feedback.FeedBackActivity]"));
    }
}
