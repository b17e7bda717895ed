package com.norveza.operate.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.norveza.bookshelf.poplayer.BitmapOperateDialog;
import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen shows its pop-ups in their order: first the server's update, which back puts away,
 * then, when the home screen comes back, the server's operation notice for the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogJobTest {

    @Test
    public void updateThenOperationNoticeShowOnTheHomeScreen() {
        Launcher launcher = new Launcher();
        String home = launcher.run(null, "click:同意;allow;allow;until:发现新版本");
        assertTrue(home, home.contains("[com.norveza.home.MainActivity]") && home.contains("发现新版本"));

        // back puts the update away (the start opens one home screen, the one that shows it)
        String back = launcher.step("back");
        assertTrue(back, back.contains("[com.norveza.home.MainActivity]") && !back.contains("发现新版本"));
        // the home screen comes back: when the splash ad over it has counted down, or from the background
        launcher.step("wait:4");
        launcher.step("background:1");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof BitmapOperateDialog && notice.isShowing());
        assertEquals(1, DialogUtils.Companion.getNoticeShowCount("n1"));
    }
}
