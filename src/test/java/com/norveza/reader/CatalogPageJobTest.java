package com.norveza.reader;

import static org.junit.Assert.assertTrue;

import com.bravadex.android.readsdk.api.Reader;
import com.norveza.browser.jsapi.business.JsOpenPageBusiness;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "the stand-alone catalog page": a web page's bridge call openAppBookCatalog opens the book's
 * catalog from the server; tapping a chapter opens it in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogPageJobTest {

    @Test
    public void bridgeCatalogPageOpensTheTappedChapterInTheReader() throws Exception {
        ReaderStart start = new ReaderStart();
        start.startApp();
        start.firstOpenFetchesTheFont(ReaderStart.sampleBook());

        new JsOpenPageBusiness(ActivityStack.getTopActivity(), null)
                .openAppBookCatalog("{\"bookId\":\"1001\",\"bookName\":\"雾港来信\"}", null, null, null);
        String page = ReaderStart.await(() -> {
            String screen = start.launcher.step("wait:0");
            return screen.contains("第三章 守灯人") ? screen : null;
        });
        assertTrue(page, page != null && page.contains("[com.norveza.bookcatalog.BookCatalogActivity]")
                && page.contains("第一章 没有邮票的信"));

        start.openReader(() -> start.launcher.step("click:第二章 七天的雾"));
        Reader reader = ReaderStart.reader();
        String text = ReaderStart.text(reader);
        assertTrue(text, text.startsWith("茶馆的老板娘听完许青的话"));
    }
}
