package com.norveza.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.norveza.android.ui.pullrefresh.PullToRefreshBase;

import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The bookstore tab from the app's start: its tabs, and the feed the server returns for the native tab,
 * whose 更多 opens a sub-tab page; the server's web tab loads its page, which pulls to refresh, and
 * whose link opens the sub-tab page through the page's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoreJobTest {

    @Test
    public void homeOpensOnTheBookstoreWithItsTabsAndTheServersBooks() throws Exception {
        Launcher launcher = new Launcher();
        String screen = launcher.run(null, "click:同意;allow;allow;wait:2");
        assertTrue(screen, screen.contains("[com.norveza.home.MainActivity]"));
        assertTrue(screen, screen.contains("精选") && screen.contains("男生") && screen.contains("女生"));
        assertTrue(screen, screen.contains("雾港来信") && screen.contains("第七颗卫星"));

        launcher.step("until:以后再说");
        launcher.step("click:以后再说");
        // the 精选 list's 更多 opens a sub-tab page of all its books
        launcher.step("until:更多");
        launcher.step("click:更多");
        screen = launcher.step("until:第七颗卫星");
        assertTrue(screen, screen.startsWith("[com.norveza.bookstore.BookStoreSubTabActivity]\n精选\n"));
        assertTrue(screen, screen.contains("雾港来信") && screen.contains("第七颗卫星"));
        launcher.step("back");

        // the server's tabs add a web tab, which loads the server's page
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

        // pulling is off until the page allows it; a pull runs the page's refresh, whose answer closes the header
        PullToRefreshBase<?> pull = pullView(web);
        assertFalse(pull.isPullRefreshEnabled());
        Matcher allow = Pattern.compile("allowPullFresh\\('([^']+)'\\)").matcher(html);
        assertTrue(html, allow.find());
        page(bridge, "allowPullFresh", allow.group(1));
        launcher.step("wait:1"); // the bridge hands the page's answer to the main thread
        assertTrue(pull.isPullRefreshEnabled());
        pull.scrollHeaderBack(false, 0); // pulled down and let go
        launcher.step("wait:1");
        assertEquals("javascript:bookstore.refreshData()", shadowOf(web).getLastLoadedUrl());
        assertTrue(pull.isHeaderRefreshing());
        page(bridge, "refreshFinish", "{\"status\":\"1\"}"); // the page has reloaded its list
        launcher.step("wait:2"); // the header closes a second after the answer, before the pull's 6 s timeout
        assertTrue(pull.isHeaderReset());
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

    private static PullToRefreshBase<?> pullView(View view) {
        while (!(view instanceof PullToRefreshBase)) {
            view = (View) view.getParent();
        }
        return (PullToRefreshBase<?>) view;
    }

    /** Calls the bridge's method as the page's script does (the tab's bridge class is not public). */
    private static void page(SqWebJsApiBase bridge, String method, String json) throws Exception {
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, json);
    }
}
