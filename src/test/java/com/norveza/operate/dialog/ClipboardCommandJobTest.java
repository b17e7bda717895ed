package com.norveza.operate.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.norveza.bookshelf.poplayer.NoticeDialog;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.appconfig.StartupConfigJobTest;
import com.norveza.support.global.app.ActivityStack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A redeem code on the clipboard shows its dialog on the home screen, in its turn after the
 * update, once the server's config turns redeem codes on: its title and 去兑换, which opens the
 * redeem page with the code, and its close control.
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
        String screen = launcher.step("background:1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoticeDialog && dialog.isShowing());
        assertTrue(screen, screen.contains("[dialog]\n活动通知\n去兑换"));
        Launcher.tap(dialog.findViewById(R.id.notice_dialog_close));
        assertFalse(dialog.isShowing());

        // copied again: 去兑换 opens the redeem page, whose bridge hands it the code
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "123456789012"));
        launcher.step("background:1");
        screen = launcher.step("click:去兑换");
        assertTrue(screen, screen.startsWith("[com.norveza.browser.BrowserActivity]"));
        BrowserActivity page = (BrowserActivity) ActivityStack.getTopActivity();
        assertTrue(page.getCurrentUrl(), page.getCurrentUrl().startsWith(AppConfigManager.getWebUrl("codeChange") + "?"));
        SqWebJsApiBase bridge = (SqWebJsApiBase) shadowOf(Launcher.findWebView(page.getWindow().getDecorView()))
                .getJavascriptInterface(SqWebJsApiBase.JS_OBJECT);
        assertEquals("123456789012", bridge.pasteToWebpage(12));
    }
}
