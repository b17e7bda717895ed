package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.google.gson.JsonObject;
import com.norveza.account2.AccountUtil;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.payment.PayJobSteps;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.extensions.PageBtnTypeEnum;
import com.norveza.reader.extensions.PageButtonInfo;
import com.norveza.reader.extensions.PageExtensionInfo;
import com.norveza.reader.extensions.pay.PayPageExtension;
import com.norveza.reader.extensions.view.CountdownPayButtonView;
import com.norveza.reader.extensions.view.MonthOpenView;
import com.norveza.reader.extensions.view.PayItemView;
import com.norveza.reader.update2.BookInfoUpdater;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.router.SchemeConfig;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.user.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

import server.NorvezaServer;
import server.ServerData;

/**
 * Pay job 1 from the start: a signed-in reader of book 1003 who reaches its paid fourth chapter gets
 * the pay page, not the content-fail page (the page draws on canvas, so the test reads the page info
 * PayPageExtension draws from). Its buttons are tapped where the page draws them. Its member button, the
 * server's reader resource, opens the VIP page it routes to (monthly, job 5). Its buy button asks the
 * server, whose price (20, which the catalog does not carry) comes back as the price-change dialog; at
 * balance 0, 继续购买 is refused (余额不足); at the balance 100 the test gives, it buys the book at that
 * price (the server takes no other), and the chapter's text shows, marked paid; the buy's reply brings
 * the wallet, so the dou ticket page then shows what the user's tickets have left.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterPayJobTest {

    @Test
    public void paidChapterShowsThePayPageAndBuyingUnlocksIt() throws Exception {
        ReaderStart start = new ReaderStart();
        start.startApp();
        // the start's update dialog, put off first
        start.launcher.step("until:以后再说");
        start.launcher.step("click:以后再说");
        start.firstOpenFetchesTheFont(ReaderStart.sampleBook());
        PayJobSteps steps = new PayJobSteps(start.launcher);
        start.launcher.step("signin:13800000088");
        String userId = AccountUtil.getCurrentUserId();
        assertTrue(userId, LoginManager.isLogin());
        // the user's dou tickets: one with 7 of 10 left, one that has expired
        ServerData data = NorvezaServer.startShared().getData();
        synchronized (data) {
            data.list("tickets", userId).add(ticket(10, 3, 1893412800L));
            data.list("tickets", userId).add(ticket(5, 0, 1765108800L));
        }
        String url = SchemeConfig.pageUrlPrefix + "read?biz=" + Uri.encode("{\"bookId\":\"1003\",\"bookName\":\"青竹剑谱\"}");
        start.openReader(() -> start.launcher.step("url:" + url));
        PageTurnJobTest.putAwayMenu(start);
        Reader reader = ReaderStart.reader();
        reader.jumpSpecifiedCatalog(3);
        BaseReaderPageInfoBuilder pages = presenter().getReaderExtension();
        for (int i = 0; i < 50 && !PageDrawTypeEnum.isPayPage(pages.getPageDrawType(3)); i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
        }
        assertEquals(PageDrawTypeEnum.DRAW_PAY_PAGE_TYPE, pages.getPageDrawType(3));
        MarkInfo mark = MarkInfo.forChapterStart(reader.getReadController(), 3);
        PageExtensionInfo page = pages.buildPageInfo(mark);
        assertEquals("第四章 十年", page.getTitle());
        assertFalse(page.getButtons().isEmpty());

        // the page's member button, the server's reader resource, opens the VIP page it routes to
        PageButtonInfo member = memberButton(page);
        for (int i = 0; i < 50 && member == null; i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
            member = memberButton(page = pages.buildPageInfo(mark));
        }
        assertEquals("开通会员 全站畅读", member == null ? null : member.getBtnText());
        tapPayButton(MonthOpenView.class);
        String vip = steps.until("wait:1", "已优惠");
        assertTrue(vip, vip.contains("1个月") && vip.contains("开通会员"));
        String back = start.launcher.step("back");
        assertTrue(back, back.contains("[com.norveza.reader.NorvezaReaderActivity]"));

        // 豆券购买, tapped where it shows: the price-change dialog; at balance 0, 继续购买 is refused
        assertEquals("豆券购买", page.getButtons().get(0).getBtnText());
        tapPayButton(CountdownPayButtonView.class);
        String screen = steps.until("wait:1", "价格已由0书豆变为20书豆");
        assertTrue(screen, screen.contains("价格已由0书豆变为20书豆"));
        ShadowToast.reset();
        start.launcher.step("click:继续购买");
        assertEquals("余额不足", steps.toast());
        // at balance 100 the same tap buys the chapter
        data.setBalance(userId, 100);
        tapPayButton(CountdownPayButtonView.class);
        screen = steps.until("wait:1", "价格已由0书豆变为20书豆");
        assertTrue(screen, screen.contains("价格已由0书豆变为20书豆"));
        ShadowToast.reset();
        start.launcher.step("click:继续购买");
        String text = "";
        for (int i = 0; i < 100 && !text.startsWith("十年以后"); i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
            text = reader.getSentenceList() == null ? "" : ReaderStart.text(reader.getSentenceList());
        }
        assertTrue(text, text.startsWith("十年以后，青竹镇外的竹林里多了一间小屋。"));
        assertEquals("购买成功", steps.toast());
        assertEquals(80, data.balance(userId));
        assertEquals(1, presenter().getBookInfo().getCatalogInfoList().get(3).getPayState());

        // the buy's reply carries the wallet: the ticket page heads its list with what the tickets have left
        WebView web = start.launcher.openWebPage("freeReadAct");
        ((SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT)).callOpenDouTicket();
        String tickets = start.launcher.step("until:豆券规则");
        assertTrue(tickets, tickets.contains("可用豆券：7\n") && tickets.contains("共10豆券,已用3"));
    }

    private static JsonObject ticket(int price, int used, long end) {
        JsonObject ticket = new JsonObject();
        ticket.addProperty("price", price);
        ticket.addProperty("used", used);
        ticket.addProperty("scenario", "阅读任务");
        ticket.addProperty("start", 1765022400L);
        ticket.addProperty("end", end);
        return ticket;
    }

    /** A tap on the reader's page where the pay page draws its button of that kind. */
    static void tapPayButton(Class<? extends PayItemView> kind) throws Exception {
        View page = (View) ReaderStart.reader().getReadView();
        PageTurnJobTest.frames(page);
        for (PayItemView button : ReflectionHelpers.<List<PayItemView>>getField(payPage(), "payButtons")) {
            if (kind.isInstance(button)) {
                Rect place = button.asView().getAbsoluteBounds();
                PageTurnJobTest.tap(page, place.centerX(), place.centerY());
                return;
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " on the pay page");
    }

    private static PageButtonInfo memberButton(PageExtensionInfo page) {
        for (PageButtonInfo button : page.getButtons()) {
            if (button.getBtnType() == PageBtnTypeEnum.PAY_BUY_MEMBER) {
                return button;
            }
        }
        return null;
    }

    /** The pay page the reader draws (ReaderPresenter hands it to its BookInfoUpdater). */
    private static PayPageExtension payPage() throws Exception {
        Field updater = ReaderPresenter.class.getDeclaredField("operationManager");
        updater.setAccessible(true);
        Field page = BookInfoUpdater.class.getDeclaredField("extensionCallback");
        page.setAccessible(true);
        return (PayPageExtension) page.get(updater.get(presenter()));
    }

    private static ReaderPresenter presenter() throws Exception {
        Field field = NorvezaReaderActivity.class.getDeclaredField("mReaderPresenter");
        field.setAccessible(true);
        return (ReaderPresenter) field.get(ActivityStack.getTopActivity());
    }
}
