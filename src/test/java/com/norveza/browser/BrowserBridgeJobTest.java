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
 * unknown service, 302 for an unknown action, and an async result through the page's callback.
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
    }
}
