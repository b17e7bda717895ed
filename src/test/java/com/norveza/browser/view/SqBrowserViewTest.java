package com.norveza.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.norveza.browser.webutil.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SqBrowserViewTest {

    /** A page that has not finished 30 s after it started turns into the error view. */
    @Test
    public void pageLoadTimesOutIntoTheErrorView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        activity.setContentView(root);
        SqBrowserView finished = new SqBrowserView(activity);
        SqBrowserView stalled = new SqBrowserView(activity);
        root.addView(finished);
        root.addView(stalled);
        String url = "http://127.0.0.1/files/web/freeReadAct.html";

        finished.loadUrl(url);
        stalled.loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stalled.getLoadingView().isShown());

        finished.pageStarted(finished, url, null);
        stalled.pageStarted(stalled, url, null);
        finished.pageFinished(finished, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        assertEquals(View.GONE, finished.getLoadingView().getVisibility());
        assertEquals(View.GONE, finished.getNetworkErrorView().getVisibility());
        assertEquals(View.VISIBLE, stalled.getNetworkErrorView().getVisibility());
    }

    /** A page URL's sqWebCore=2 puts that page on the UC-type view; the next page is back on the system one. */
    @Test
    public void pageQueryPicksTheWebViewOfTheNextPageOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(UrlUtils.handleWebCoreQuery("http://127.0.0.1/files/web/freeReadAct.html?sqWebCore=2"));
        SqWebView ucPage = new SqWebView(activity);
        SqWebView nextPage = new SqWebView(activity);
        assertTrue(ucPage.getChildAt(0) instanceof UCWebViewEx);
        assertTrue(nextPage.getChildAt(0) instanceof OriWebViewEx);
    }
}
