package com.norveza.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.taobao.windvane.event.AbstractEventHandler;
import android.taobao.windvane.event.EventArgs;
import android.taobao.windvane.event.d;
import android.taobao.windvane.webview.WVWebView2;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norveza.browser.view.BrowserViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindVaneEventTest {

    /** A web page's start, finish and load error reach the WindVane listeners the browser adds. */
    @Test
    public void pageEventsReachTheWebEventListeners() {
        final List<String> seen = new ArrayList<>();
        AbstractEventHandler listener = new AbstractEventHandler() {
            @Override
            public void onPageStarted(WVWebView2 view, String url) {
                seen.add("start " + url);
            }

            @Override
            public void onPageFinished(WVWebView2 view, String url) {
                seen.add("finish " + url);
            }

            @Override
            public void onError(WVWebView2 view, int errorCode, String description, String failingUrl) {
                seen.add("error " + errorCode + " " + failingUrl);
            }
        };
        // as WindVaneHelper.addWebEventListener adds the browser's receiver (the helper itself
        // reads the app's services when loaded)
        d.dk().a(listener);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            WebView view = (WebView) BrowserViewFactory.createBrowser(0).createView(activity);
            WebViewClient client = shadowOf(view).getWebViewClient();
            String url = "http://127.0.0.1/files/web/freeReadAct.html";
            client.onPageStarted(view, url, null);
            client.onPageFinished(view, url);
            client.onReceivedError(view, -2, "host lookup", url);

            assertEquals(3, seen.size());
            assertEquals("start " + url, seen.get(0));
            assertEquals("finish " + url, seen.get(1));
            assertEquals("error -2 " + url, seen.get(2));
            // an event type the handler does not know gets no result at all
            assertNull(listener.onEvent(9999, new EventArgs(null, url)));
            assertTrue(!d.dk().a(1003, new EventArgs(null, url)).isSuccess);
        } finally {
            d.dk().b(listener);
        }
    }
}
