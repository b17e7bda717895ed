package com.norveza.operate.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.norveza.bookshelf.poplayer.NoticeDialog;
import com.norveza.launch.Launcher;
import com.norveza.support.appconfig.StartupConfigJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A redeem code on the clipboard shows its dialog on the home screen, in its turn after the
 * update, once the server's config turns redeem codes on.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardCommandJobTest {

    @After
    public void tearDown() throws Exception {
        StartupConfigJobTest.restoreServedConfig();
    }

    @Test
    public void redeemCodeOnTheClipboardShowsItsDialog() throws Exception {
        StartupConfigJobTest.serveConfigInfo("\"checkRedeemCode\": \"true\"");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "123456789012"));

        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说;wait:4");
        launcher.step("background:1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoticeDialog && dialog.isShowing());
    }
}
