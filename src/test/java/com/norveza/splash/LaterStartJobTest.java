package com.norveza.splash;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;

import com.norveza.analytics.TrackerManager;
import com.norveza.home.MainActivity;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * A later start skips the protocol; back on the home screen asks before the app exits. In a process of
 * its own: the home screen shows the server's update dialog once a process (UpdateChecker), so this first
 * start always gets it, whenever its answer comes, and it is closed, and the splash ad over home has
 * counted down, before back is pressed (in a JVM that another start had run, the dialog never came, and
 * the server's image notice caught the back instead). The exit's own tracking event goes out while the
 * process still lives (the host records the kill and goes on, so an event sent after it would be lost).
 */
@RunWith(RobolectricTestRunner.class)
public class LaterStartJobTest {

    @Test
    public void laterStartSkipsTheProtocolAndBackAsksBeforeExiting() {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说");
        // the splash ad over home takes the keys until it has counted down; a pop-up that the home then
        // shows (the server's notice, when a second fetch of the home's data came while the splash showed)
        // is closed with back, as a user would, before the back that asks
        for (int i = 0; i < 30; i++) {
            boolean splashDone = ((MainActivity) ActivityStack.getTopActivity()).isSplashAllowed();
            Dialog popup = ShadowDialog.getLatestDialog();
            if (splashDone && (popup == null || !popup.isShowing())) {
                break;
            }
            launcher.step(splashDone ? "back" : "wait:1");
        }
        String ask = launcher.step("back");
        assertTrue(ask, ask.contains("[com.norveza.home.MainActivity]") && ask.contains("退出提示"));
        // the start's signature check has its kill on record already; only the exit's own kill counts
        ShadowProcess.clearKilledProcesses();
        final List<String> sentAlive = new ArrayList<>();
        TrackerManager.getInstance().setListener(new TrackerManager.SendListener() {
            @Override
            public void onEventSent(TrackerManager.TrackerEvent event) {
                if (!ShadowProcess.wasKilled(Process.myPid())) {
                    sentAlive.add(event.build().get("action_id"));
                }
            }
        });
        assertTrue(launcher.step("click:退出").contains("(no activity: the app has exited)"));
        assertTrue(sentAlive.toString(), sentAlive.contains("app_exit_exit"));

        String later = launcher.run(null, "");
        assertTrue(later, later.startsWith("[com.norveza.home.MainActivity]") && !later.contains("同意"));
    }
}
