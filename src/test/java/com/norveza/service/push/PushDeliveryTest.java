package com.norveza.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.support.global.app.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push rules: a malformed message body parses to nothing, and the user is bound to push again only
 * once a day has passed. (An Agoo message shown and clicked is PushClickJobTest's; the local push
 * from its asset, LocalPushJobTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        com.bravadex.android.utils.AppContextHolder.setAppContext(app);
    }

    @Test
    public void malformedPushBodyParsesToNull() {
        assertEquals(null, PushInfoParser.parseAgooPushInfo("{\"type\":"));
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
