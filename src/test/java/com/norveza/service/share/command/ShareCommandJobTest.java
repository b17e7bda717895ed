package com.norveza.service.share.command;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.norveza.controller.network.utils.M9Util;
import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A shared book's command on the clipboard shows its dialog on the home screen after the update. */
@RunWith(RobolectricTestRunner.class)
public class ShareCommandJobTest {

    @Test
    public void sharedBookCommandOnTheClipboardShowsItsDialog() {
        String token = M9Util.m9EncodeWithoutUrlEncode("1001|3ef99efb0d0bf364");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "#" + token + "#【好书推荐】【雾港|林舟】"));

        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;click:以后再说");
        launcher.step("background:1");
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown |= dialog instanceof CommandDialog && dialog.isShowing();
        }
        assertTrue(shown);
    }
}
