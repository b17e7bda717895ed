package com.norveza.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norveza.launch.Launcher;
import com.norveza.router.PageUrls;
import com.taobao.agoo.TaobaoBaseIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message that reaches the started app shows its notification; a click opens its page. */
@RunWith(RobolectricTestRunner.class)
public class PushClickJobTest {

    @Test
    public void pushMessageShowsANotificationWhoseClickOpensItsPage() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow");
        Application app = RuntimeEnvironment.getApplication();

        String body = "{\"type\":1,\"title\":\"意见反馈\",\"text\":\"说说你的想法\",\"target\":\""
                + PageUrls.PAGE_FEEDBACK.replace("\"", "\\\"") + "\"}";
        Intent message = new Intent(TaobaoBaseIntentService.ACTION_MESSAGE)
                .putExtra("id", "msg-7").putExtra("body", body);
        Robolectric.buildService(com.norveza.controller.lite.TaobaoIntentService.class, message)
                .create().startCommand(0, 1);
        launcher.step("wait:1");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("意见反馈", notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        String screen = launcher.step("wait:1");
        assertTrue(screen, screen.startsWith("[com.norveza.feedback.FeedBackActivity]"));
    }
}
