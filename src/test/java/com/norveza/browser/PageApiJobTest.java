package com.norveza.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.launch.Launcher;
import com.norveza.reader.NorvezaReaderActivity;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.download.FontDownloader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;

/**
 * The bridge's direct methods, called as a server page's script would: the signed-in user's info
 * and phone, copying to the clipboard, the share board, opening another page, and reading a book from
 * the page's cover (ReadFromCoverLauncher).
 */
@RunWith(RobolectricTestRunner.class)
public class PageApiJobTest {

    private final Launcher app = new Launcher();

    @Test
    public void aPageReadsTheUserCopiesSharesAndOpensAPage() throws Exception {
        app.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说;signin:13800000001");
        WebView web = app.openWebPage("freeReadAct");
        SqWebJsApiBase bridge = (SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT);

        // the signed-in user's info and phone, as the page reads them
        JSONObject user = new JSONObject(bridge.getAppUserInfo("{}"));
        assertEquals("10001", user.optString("user_id"));
        assertEquals("读者一号", URLDecoder.decode(user.optString("nickName"), "UTF-8"));
        assertEquals("13800000001", new JSONObject(bridge.getUserMobile("{}")).getString("mobile"));

        // copied to the clipboard
        bridge.copy2Clipboard("NV2025");
        app.step("wait:1");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("NV2025", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the page shared through the share board
        assertEquals(1, bridge.openAppSendShareData("{\"shareUrl\":\"" + AppConfigManager.getWebUrl("freeReadAct")
                + "\",\"shareTitle\":\"限免活动\",\"shareContent\":\"今天免费读\"}"));
        String screen = app.step("until:朋友圈");
        assertTrue(screen, screen.contains("[dialog]\n分享到\n微信\n朋友圈"));
        app.step("click:微信");
        // no WeChat on this device: nothing is sent and the board stays until it is cancelled
        screen = app.step("wait:1");
        assertTrue(screen, screen.contains("[dialog]\n分享到"));
        app.step("back");
        screen = app.step("wait:1");
        assertTrue(screen, screen.startsWith("[com.norveza.browser.BrowserActivity]"));
        // the page turns on its share item (分享 in the action bar), whose tap opens the same board
        assertEquals(1, bridge.controllShare("{\"show\":true,\"shareUrl\":\"" + AppConfigManager.getWebUrl("freeReadAct")
                + "\",\"shareTitle\":\"限免活动\",\"shareContent\":\"今天免费读\"}"));
        app.step("wait:1");
        BrowserActivity shared = (BrowserActivity) ActivityStack.getTopActivity();
        Launcher.tap(shared.getBdActionBar().findMenuItemById(BrowserState.MENU_ID_SHARE).getView());
        screen = app.step("until:朋友圈");
        assertTrue(screen, screen.contains("[dialog]\n分享到\n微信\n朋友圈"));
        app.step("back");
        app.step("wait:1");
        // the page sets its action bar on an image background that does not scroll: its title stays
        bridge.exec("actionBar", "show", "{\"title\":\"限免活动\",\"background\":{\"mode\":\"image\",\"webTopHeight\":\"200\"}}", "");
        screen = app.step("wait:1");
        assertEquals(screen, "限免活动", String.valueOf(shared.getBdActionBar().getTitle()));

        // another page opened in the app's browser
        assertEquals(1, bridge.openAppWebPage("{\"webTitle\":\"常见问题\",\"webUrl\":\"" + AppConfigManager.getWebUrl("feedbackIndex") + "\"}"));
        screen = app.step("until:常见问题");
        assertTrue(screen, screen.startsWith("[com.norveza.browser.BrowserActivity]") && screen.contains("常见问题"));
        assertTrue(((BrowserActivity) ActivityStack.getTopActivity()).getCurrentUrl().contains("/files/web/feedbackIndex.html"));

        // a book read from the page's cover (job 8.6): the reader asks for the phone state; on this host,
        // which has no system fonts, its first open ends in the font error and fetches the font
        String cover = "{\"bookId\":\"1001\",\"title\":\"雾港来信\",\"author\":\"沈清禾\",\"topClass\":\"悬疑\"}";
        assertEquals(1, bridge.openAppBookCover(cover));
        app.step("until:[permissions]");
        app.step("allow");
        File font = new File(FontDownloader.fontDir, "noto_sans_hans_demi_light.otf");
        long size = new File("stubs/server/data/files/fonts/noto_sans_hans_demi_light.otf").length();
        for (int i = 0; i < 100 && font.length() != size; i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        assertEquals(1, bridge.openAppBookCover(cover));
        screen = app.step("until:[com.norveza.reader.NorvezaReaderActivity]");
        assertTrue(screen, screen.startsWith("[com.norveza.reader.NorvezaReaderActivity]"));
        assertEquals("1001", ((NorvezaReaderActivity) ActivityStack.getTopActivity()).getBookId());
    }
}
