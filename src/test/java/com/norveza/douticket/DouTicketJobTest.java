package com.norveza.douticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.browser.BrowserActivity;

import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed-in user's dou tickets, opened from a web page: the first page, the next, the rules. */
@RunWith(RobolectricTestRunner.class)
public class DouTicketJobTest {

    private final Launcher app = new Launcher();

    @Test
    public void ticketsArePagedAndTheRulesOpen() throws Exception {
        app.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说;signin:13800000001");
        WebView web = app.openWebPage("freeReadAct");
        ((SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT)).callOpenDouTicket();
        // the newest twenty, each with its amount, use, dates and what it was for
        String screen = app.step("until:豆券规则");
        assertTrue(screen, screen.startsWith("[com.norveza.douticket.DouTicketActivity]"));
        assertTrue(screen, screen.contains("+20\n豆券\n分享奖励\n2025.12.06-2030.01.20\n共20豆券"));
        PullToRefreshListView pull = ActivityStack.getTopActivity().findViewById(R.id.dou_ticket_pull_to_refresh_list);
        ListView list = pull.getListView();
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        // the amounts in the app's digit font, loaded from its assets (the default face when it is missing)
        TextView amount = ActivityStack.getTopActivity().findViewById(R.id.dou_ticket_price);
        assertNotEquals(Typeface.DEFAULT, amount.getTypeface());
        // scrolled to the end, the next page comes: the oldest ticket
        scrollToEnd(list);
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        for (int i = 0; i < 50 && list.getAdapter().getCount() - list.getFooterViewsCount() < 21; i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        assertEquals(21, list.getAdapter().getCount() - list.getFooterViewsCount());
        scrollToEnd(list);
        screen = app.step("wait:1");
        assertTrue(screen, screen.contains("每日签到\n2025.12.06-2029.12.31\n共5豆券"));
        app.step("click:豆券规则");
        screen = app.step("until:BrowserActivity");
        assertTrue(screen, screen.startsWith("[com.norveza.browser.BrowserActivity]") && screen.contains("豆券规则"));
        assertTrue(((BrowserActivity) ActivityStack.getTopActivity()).getCurrentUrl().contains("/files/web/toffeeRule.html"));
    }

    private void scrollToEnd(ListView list) {
        for (int i = 0; i < 30; i++) {
            list.scrollListBy(list.getHeight());
        }
        app.step("wait:1");
    }
}
