package com.norveza.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norveza.launch.Launcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start records its launch with the analytics SDK, and each clock tick the app's heartbeat; the
 * APM monitor that the Application starts tracks the launcher activity until it is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAnalyticsJobTest {

    private static JSONObject lastHit(String arg1) throws Exception {
        JSONObject found = Launcher.lastAnalyticsHit(arg1);
        assertNotNull(arg1, found);
        return found;
    }

    private static boolean apmLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("apm.PageTracker")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchAndHeartbeatReachTheAnalyticsSdk() throws Exception {
        new Launcher().run(null, "click:同意;allow;allow");
        // the APM logs on its own worker (30 s at most)
        // the APM starts with the agreed protocol, in the splash's onCreate: the first page it times is home
        String loaded = "loaded->" + com.norveza.home.MainActivity.class.getName();
        for (long end = System.currentTimeMillis() + 30_000; !apmLogged(loaded) && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertTrue(apmLogged(loaded));
        JSONObject launch = lastHit("page_main_app_active");
        assertEquals("cold", launch.getString("launch_type"));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject beat = lastHit("heart_beat");
        assertEquals("foreground", beat.getString("state"));
        assertEquals("2", lastHit("page_main_proc_state").getString("st"));
    }
}
