package com.norveza.browser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.taobao.windvane.jsbridge.o;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.norveza.browser.view.BrowserViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WindVaneBridgeTest {

    /** A page's call to the "callWindVane" plugin reaches WindVaneJsBridge and its answer comes back. */
    @Test
    public void callWindVaneAnswersItsAction() throws Exception {
        // as WindVaneHelper.registerJsPlugin registers it when a web page opens
        o.d(WindVaneHelper.WINDVANE_JS_NAME, WindVaneJsBridge.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView view = (WebView) BrowserViewFactory.createBrowser(0).createView(activity);

        call(view, "hybrid://callWindVane:7/handlerName?%7B%22a%22%3A1%7D");
        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl()
                .startsWith("javascript:window.WindVane&&window.WindVane.onSuccess(\"7\","));

        call(view, "hybrid://callWindVane:8/handlerName?not-json");
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("onFailure(\"8\",\"{\\\"ret\\\":\\\"HY_FAILED\\\"}\")"));

        call(view, "hybrid://callWindVane:9/otherAction?%7B%7D");
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("onFailure(\"9\",\"{\\\"ret\\\":\\\"HY_NO_HANDLER\\\"}\")"));
    }

    /** What the WindVane script does for a page's call: a prompt with the call, to the view's chrome client. */
    static void call(WebView view, String message) throws Exception {
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType},
                (proxy, method, args) -> null);
        JsPromptResult result = (JsPromptResult) JsPromptResult.class.getDeclaredConstructor(receiverType)
                .newInstance(receiver);
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), message, "", result));
    }
}
