package com.norveza.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/**
 * A server page in the app's browser calls the WindVane bridge ("callWindVane") and gets its answer:
 * success, failure for params that are no JSON, and no handler for an action the plugin lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class WindVaneJobTest {

    @Test
    public void aPagesCallWindVaneIsAnswered() throws Exception {
        Launcher app = new Launcher();
        app.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说");
        WebView web = app.openWebPage("freeReadAct");
        // the page's script sends its call through a prompt, as the WindVane script does
        call(web, "hybrid://callWindVane:7/handlerName?%7B%22a%22%3A1%7D");
        app.step("wait:1");
        assertEquals("javascript:window.WindVane&&window.WindVane.onSuccess(\"7\",\"{\\\"ret\\\":\\\"HY_SUCCESS\\\"}\");",
                shadowOf(web).getLastLoadedUrl());
        // a call whose params are no JSON fails; an action the plugin does not have is answered as such
        call(web, "hybrid://callWindVane:8/handlerName?not-json");
        app.step("wait:1");
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("onFailure(\"8\",\"{\\\"ret\\\":\\\"HY_FAILED\\\"}\")"));
        call(web, "hybrid://callWindVane:9/otherAction?%7B%7D");
        app.step("wait:1");
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("onFailure(\"9\",\"{\\\"ret\\\":\\\"HY_NO_HANDLER\\\"}\")"));
    }

    /** What the WindVane script does for a page's call: a prompt with the call, to the view's chrome client. */
    private static void call(WebView view, String message) throws Exception {
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType},
                (proxy, method, args) -> null);
        JsPromptResult result = (JsPromptResult) JsPromptResult.class.getDeclaredConstructor(receiverType)
                .newInstance(receiver);
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), message, "", result));
    }
}
