package com.norveza.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.launch.Launcher;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.ActivityStack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web page from the server opens in the app's browser ("webpage" route), and its bridge
 * (anNorvezaForSqWebJS, what the page's script calls) answers: a service's action, 301 for an
 * unknown service, 302 for an unknown action, and an async result through the page's callback;
 * then a tabbed page switches its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserBridgeJobTest {

    @Test
    public void serverPageOpensAndItsBridgeAnswers() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;until:以后再说;click:以后再说");
        WebView web = launcher.openWebPage("freeReadAct", "限免活动");
        String screen = launcher.step("until:限免活动");
        assertTrue(screen, screen.startsWith("[com.norveza.browser.BrowserActivity]") && screen.contains("限免活动"));
        BrowserActivity browser = (BrowserActivity) ActivityStack.getTopActivity();
        String page = AppConfigManager.getWebUrl("freeReadAct");
        assertTrue(browser.getCurrentUrl(), browser.getCurrentUrl().startsWith(page + "?"));

        SqWebJsApiBase bridge = (SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT);
        assertEquals(301, new JSONObject(bridge.exec("nosuch", "x", "{}", "")).getInt("code"));
        assertEquals(302, new JSONObject(bridge.exec("basic", "nosuch", "{}", "")).getInt("code"));
        // the guest's user info goes back to the page through the callback it names
        assertEquals(200, new JSONObject(bridge.exec("basic", "get-user-info", "{}", "onUser")).getInt("code"));
        launcher.step("wait:1");
        assertEquals("javascript:onUser('{}')", shadowOf(web).getLastLoadedUrl());

        // a tabbed page (BrowserTabActivity, by its own opener, from the tabs a page names): the
        // first tab's page loads, and a tap on the second tab's name shows its page
        String faq = AppConfigManager.getWebUrl("feedbackIndex");
        assertTrue(BrowserTabActivity.open(browser, "{\"title\":\"活动\",\"tabInfos\":["
                + "{\"id\":\"free\",\"name\":\"限免\",\"url\":\"" + page + "\"},"
                + "{\"id\":\"faq\",\"name\":\"常见问题\",\"url\":\"" + faq + "\"}]}"));
        screen = launcher.step("wait:1");
        assertTrue(screen, screen.startsWith("[com.norveza.browser.BrowserTabActivity]\n活动\n限免\n常见问题"));
        BrowserTabActivity tabs = (BrowserTabActivity) ActivityStack.getTopActivity();
        assertTrue(tabUrl(tabs), tabUrl(tabs).startsWith(page + "?"));
        launcher.step("click:常见问题");
        launcher.step("wait:1"); // the tab bar hands the selection on once the pager settles (600 ms at most)
        assertTrue(tabUrl(tabs), tabUrl(tabs).contains("/files/web/feedbackIndex.html?"));
    }

    /** The address of the page the tabbed page's selected tab shows. */
    private static String tabUrl(BrowserTabActivity tabs) {
        return ((BrowserTabState) tabs.getCurrentPageState()).getBrowserState().getCurrentUrl();
    }
}
