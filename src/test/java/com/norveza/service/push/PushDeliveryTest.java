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

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.controller.lite.R;
import com.norveza.service.push.localpush.LocalPushManager;
import com.norveza.support.global.app.AppContextHolder;
import com.taobao.agoo.TaobaoBaseIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push messages reach the app's push receiver action: from Agoo, and from the local push asset. */
@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        com.bravadex.android.utils.AppContextHolder.setAppContext(app);
    }

    private Intent lastPushBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.norveza.controller.lite.push.receiver".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void agooMessageIsHandedToThePushReceiverAndParses() {
        String body = "{\"type\":1,\"title\":\"新书上架\",\"text\":\"快来看\",\"target\":\"norveza://book\",\"force\":1}";
        Intent message = new Intent(TaobaoBaseIntentService.ACTION_MESSAGE);
        message.putExtra("id", "msg-1");
        message.putExtra("body", body);
        Robolectric.buildService(com.norveza.controller.lite.TaobaoIntentService.class, message)
                .create().startCommand(0, 1);

        Intent broadcast = lastPushBroadcast();
        assertNotNull(broadcast);
        assertEquals("msg-1", broadcast.getStringExtra("extra_push_message_id"));
        assertEquals("agoo", broadcast.getStringExtra("extra_push_message_from"));
        AgooPushInfo info = PushInfoParser.parseAgooPushInfo(broadcast.getStringExtra("extra_push_message"));
        assertEquals(1, info.getType());
        assertEquals("新书上架", info.getTitle());
        assertEquals("norveza://book", info.getTarget());
        assertTrue(info.isForce());
    }

    @Test
    public void malformedPushBodyParsesToNull() {
        assertEquals(null, PushInfoParser.parseAgooPushInfo("{\"type\":"));
    }

    @Test
    public void localPushFromTheAssetIsShownAsANotificationThatClicksBackToTheApp() {
        PushModuleContext.setNotificationIcon(R.drawable.notification_small_icon, R.drawable.icon_push);
        LocalPushManager.showLocalPush(app);
        new PushMessageReceiver().onReceive(app, lastPushBroadcast());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(20008);
        String title = notification.extras.getString(Notification.EXTRA_TITLE);
        assertTrue(title.equals("好久没来看书了") || title.equals("书架上的故事还在等你"));
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.norveza.controller.lite.push.click", click.getAction());
        assertTrue(((AgooPushInfo) click.getSerializableExtra("push_info")).getTarget().contains("tag_bookshelf"));
    }

    @Test
    public void userIsBoundAgainOnlyOnceADayHasPassed() {
        PushModuleContext.injectCallback(new DefaultPushCallbackForUser("u1"));
        String key = "push_last_bind_user_time_u1";
        long hour = 3600 * 1000L;
        long recent = System.currentTimeMillis() - hour;
        SharedPrefsUtils.putLong("com.norveza.controller_preferences", key, recent);
        PushAgent.rebindUserIfExpired(app);
        assertEquals(recent, SharedPrefsUtils.getLong2("com.norveza.controller_preferences", key, 0L));

        long old = System.currentTimeMillis() - 25 * hour;
        SharedPrefsUtils.putLong("com.norveza.controller_preferences", key, old);
        PushAgent.rebindUserIfExpired(app);
        assertTrue(SharedPrefsUtils.getLong2("com.norveza.controller_preferences", key, 0L) > recent);
    }

    /** The app's push settings with every switch at its default and the given user signed in. */
    private static class DefaultPushCallbackForUser implements PushCallback {
        private final String userId;

        DefaultPushCallbackForUser(String userId) {
            this.userId = userId;
        }

        @Override
        public boolean isInPushQuietPeriod() {
            return false;
        }

        @Override
        public boolean isUserOptedOut() {
            return false;
        }

        @Override
        public int getDayMaxPush() {
            return 10;
        }

        @Override
        public boolean isPushDisabled() {
            return false;
        }

        @Override
        public boolean isPushLimitReached() {
            return false;
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public void handleTicketPush(Context context, AgooPushInfo pushInfo, boolean forceNotify) {
        }

        @Override
        public void handleAgooPush(Context context, AgooPushInfo pushInfo) {
        }
    }
}
