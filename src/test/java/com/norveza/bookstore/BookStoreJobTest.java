package com.norveza.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The bookstore tab from the app's start: its tabs, and the feed the server returns for the native tab;
 * the server's web tab loads its page, whose link opens the sub-tab page through the page's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoreJobTest {

    @Test
    public void homeOpensOnTheBookstoreWithItsTabsAndTheServersBooks() throws Exception {
        Launcher launcher = new Launcher();
        String screen = launcher.run(null, "click:同意;allow;wait:2");
        assertTrue(screen, screen.contains("[com.norveza.home.MainActivity]"));
        assertTrue(screen, screen.contains("精选") && screen.contains("男生") && screen.contains("女生"));
        assertTrue(screen, screen.contains("雾港来信") && screen.contains("第七颗卫星"));

        // the server's tabs add a web tab, which loads the server's page
        launcher.step("until:以后再说");
        launcher.step("click:以后再说");
        launcher.step("until:书单");
        launcher.step("click:书单");
        screen = launcher.step("until:正在加载");
        assertTrue(screen, screen.contains("正在加载"));
        WebView web = Launcher.findWebView(ActivityStack.getTopActivity().getWindow().getDecorView());
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(System.getProperty("norveza.server") + "/files/web/bookstoreAct.html"));
        // the page tells the bridge it has loaded, and its link opens the sub-tab page
        SqWebJsApiBase bridge = (SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT);
        bridge.loadFinish();
        screen = launcher.step("wait:1");
        assertTrue(screen, !screen.contains("正在加载"));
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("openAppActivity\\('([^']+)'\\)").matcher(html);
        assertTrue(html, link.find());
        assertTrue(bridge.openAppActivity(link.group(1)).contains("200"));
        screen = launcher.step("until:雾港来信");
        assertTrue(screen, screen.startsWith("[com.norveza.bookstore.BookStoreSubTabActivity]"));
        // its tabs, one a category, the first showing its category's books from the server
        assertTrue(screen, screen.contains("悬疑\n科幻\n武侠") && !screen.contains("第七颗卫星"));
        launcher.step("click:科幻");
        screen = launcher.step("until:第七颗卫星");
        assertTrue(screen, screen.contains("第七颗卫星"));
    }
}
