package com.norveza.splash;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.norveza.home.MainActivity;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A later start skips the protocol; back on the home screen asks before the app exits. In a process of
 * its own: the home screen shows the server's update dialog once a process (UpdateChecker), so this first
 * start always gets it, whenever its answer comes, and it is closed, and the splash ad over home has
 * counted down, before back is pressed (in a JVM that another start had run, the dialog never came, and
 * the server's image notice caught the back instead).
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
        assertTrue(launcher.step("click:退出").contains("(no activity: the app has exited)"));

        String later = launcher.run(null, "");
        assertTrue(later, later.startsWith("[com.norveza.home.MainActivity]") && !later.contains("同意"));
    }
}
