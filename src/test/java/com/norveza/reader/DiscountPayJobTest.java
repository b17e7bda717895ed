package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.account2.AccountUtil;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.payment.PayJobSteps;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.extensions.PageBtnTypeEnum;
import com.norveza.reader.extensions.PageButtonInfo;
import com.norveza.reader.extensions.view.CountdownPayButtonView;
import com.norveza.tts.ListenJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import server.NorvezaServer;
import server.ServerData;

@RunWith(RobolectricTestRunner.class)
public class DiscountPayJobTest {

    /**
     * Pay jobs 2 and 7 from the start, for a book the server gives a whole-book discount: a web page
     * opens its catalog as a search hit does (from "aladdin"), which checks the book's discount first;
     * its paid chapter, opened from the catalog, offers only the discount buy (全本折扣价 and the price),
     * which, tapped where the page draws it, shows the pay dialog with its description (全本价格); with the
     * balance the test gives, 确认购买 buys the book. The catalog's check of the book (the book info reply)
     * gives its feature flags: another book opened so offers listening in its reader's menu. That book, put
     * on the shelf there, has no discount: its catalog opened again from the web page stays.
     */
    @Test
    public void discountBookIsBoughtWholeThroughThePayDialog() throws Exception {
        ReaderStart start = new ReaderStart();
        start.startApp();
        start.launcher.step("until:以后再说");
        start.launcher.step("click:以后再说");
        start.firstOpenFetchesTheFont(ReaderStart.sampleBook());
        PayJobSteps steps = new PayJobSteps(start.launcher);
        ServerData data = NorvezaServer.startShared().getData();
        data.setBalance(data.signIn("13800000089", "123456").userId, 20);
        start.launcher.step("signin:13800000089");
        String userId = AccountUtil.getCurrentUserId();
        WebView web = start.launcher.openWebPage("freeReadAct");
        SqWebJsApiBase bridge = (SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT);
        assertEquals(1, bridge.openAppBookCatalog("{\"bookId\":\"1003\",\"from\":\"aladdin\"}"));
        String catalog = steps.until("wait:1", "第四章 十年");
        assertTrue(catalog, catalog.startsWith("[com.norveza.bookcatalog.BookCatalogActivity]"));
        assertFalse(catalog, catalog.contains("目录获取失败，请重试"));
        // the catalog opens the reader on a worker thread
        String screen = start.launcher.step("click:第四章 十年");
        for (int i = 0; i < 200 && !screen.startsWith("[com.norveza.reader.NorvezaReaderActivity]"); i++) {
            Thread.sleep(100);
            screen = start.launcher.step("wait:1");
        }
        assertTrue(screen, screen.startsWith("[com.norveza.reader.NorvezaReaderActivity]"));
        Reader reader = ReaderStart.reader();
        BaseReaderPageInfoBuilder pages = ReaderStart.presenter().getReaderExtension();
        for (int i = 0; i < 50 && !PageDrawTypeEnum.isPayPage(pages.getPageDrawType(3)); i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
        }
        assertEquals(PageDrawTypeEnum.DRAW_PAY_PAGE_TYPE, pages.getPageDrawType(3));
        MarkInfo mark = MarkInfo.forChapterStart(reader.getReadController(), 3);
        PageButtonInfo button = pages.buildPageInfo(mark).getButtons().get(0);
        assertEquals(PageBtnTypeEnum.PAY_ALLBOOK_DISCOUNT_BUY, button.getBtnType());
        // the button's words, then the price in 豆
        assertTrue(button.getBtnText(), button.getBtnText().startsWith("全本折扣价") && button.getBtnText().endsWith("豆"));
        ChapterPayJobTest.tapPayButton(CountdownPayButtonView.class);
        String dialog = steps.until("wait:1", "确认购买");
        assertTrue(dialog, dialog.contains("[dialog]\n返回\n购买") && dialog.contains("全本价格") && dialog.contains("限时折扣"));
        start.launcher.step("click:确认购买");
        String text = "";
        for (int i = 0; i < 100 && !text.startsWith("十年以后"); i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
            text = reader.getSentenceList() == null ? "" : ReaderStart.text(reader.getSentenceList());
        }
        assertTrue(text, text.startsWith("十年以后，青竹镇外的竹林里多了一间小屋。"));
        assertEquals(0, data.balance(userId));

        // the book info reply gives 雾港来信 listening: opened from the web page's catalog, its reader's
        // menu offers 听书, which reads the chapter aloud with the system's speech engine (the device's part:
        // its system binds the service, the engine is ready)
        start.launcher.step("back");
        assertEquals(1, bridge.openAppBookCatalog("{\"bookId\":\"1001\",\"from\":\"aladdin\"}"));
        steps.until("wait:1", "第二章 七天的雾");
        screen = start.launcher.step("click:第二章 七天的雾");
        for (int i = 0; i < 200 && !screen.startsWith("[com.norveza.reader.NorvezaReaderActivity]"); i++) {
            Thread.sleep(100);
            screen = start.launcher.step("wait:1");
        }
        ReaderStart.text(ReaderStart.reader());
        ListenJobTest.bindVoiceService();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        SettingsMenuJobTest.menu(start);
        start.launcher.step("click:加入书架");
        start.launcher.step("click:听书");
        List<String> spoken = ReaderStart.await(() -> tts.getSpokenTextList().isEmpty() ? null : tts.getSpokenTextList());
        assertEquals("茶馆的老板娘听完许青的话，手里的茶壶停在半空。", spoken.get(0));

        // back on the web page, the catalog of 雾港来信, now on the shelf and without a discount, opens again
        // and stays (the book info reply gives each book its disInfo, which the shelf's update reads)
        for (int i = 0; i < 10 && !screen.startsWith("[com.norveza.browser.BrowserActivity]"); i++) {
            start.launcher.step("back");
            screen = start.launcher.step("wait:1");
        }
        assertEquals(1, bridge.openAppBookCatalog("{\"bookId\":\"1001\",\"from\":\"aladdin\"}"));
        steps.until("wait:1", "第二章 七天的雾");
        screen = start.launcher.step("wait:5");
        assertTrue(screen, screen.startsWith("[com.norveza.bookcatalog.BookCatalogActivity]") && screen.contains("第二章 七天的雾"));
    }
}
