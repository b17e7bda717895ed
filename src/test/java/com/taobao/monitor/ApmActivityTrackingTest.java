package com.taobao.monitor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taobao.monitor.adapter.SimpleApmInitiator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/** The APM started as the Application starts it tracks an activity from creation to its first resume. */
@RunWith(RobolectricTestRunner.class)
public class ApmActivityTrackingTest {

    @Test
    public void startedActivityIsLoggedAsLoaded() throws Exception {
        new SimpleApmInitiator().init(RuntimeEnvironment.getApplication(), new HashMap<String, Object>());
        Robolectric.buildActivity(Activity.class).setup();

        boolean loaded = false;
        for (int i = 0; i < 50 && !loaded; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.equals("apm.PageTracker") && item.msg.contains("loaded->android.app.Activity")) {
                    loaded = true;
                }
            }
            Thread.sleep(20);
        }
        assertTrue(loaded);
    }
}
