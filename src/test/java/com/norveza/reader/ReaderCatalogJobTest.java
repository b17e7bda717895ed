package com.norveza.reader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bravadex.android.readsdk.api.Reader;
import com.norveza.router.SchemeConfig;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "open an online book": the app's "read" route opens the book on its title page, from the server.
 * Job "the catalog inside the reader": the menu's catalog lists the book's chapters from the server
 * with its download state, the sort button turns the order, and a tapped chapter opens in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderCatalogJobTest {

    @Test
    public void catalogSortsAndJumpsToTheTappedChapter() throws Exception {
        ReaderStart start = new ReaderStart();
        start.startApp();
        start.firstOpenFetchesTheFont(ReaderStart.sampleBook());
        String url = SchemeConfig.pageUrlPrefix + "read?biz=" + Uri.encode("{\"bookId\":\"1001\",\"bookName\":\"雾港来信\"}");
        String screen = start.openReader(() -> start.launcher.step("url:" + url));
        assertTrue(screen, screen.contains("雾港来信") && screen.contains("悬疑") && screen.contains("沈清禾")
                && screen.contains("已完结"));

        ((NorvezaReaderActivity) ActivityStack.getTopActivity()).showCatalog(); // the menu's catalog button
        String catalog = start.launcher.step("wait:1");
        assertTrue(catalog, catalog.contains("共3章") && catalog.contains("开始下载") && !catalog.contains("目录加载中")
                && catalog.indexOf("第一章 没有邮票的信") < catalog.indexOf("第三章 守灯人"));
        String sorted = start.launcher.step("click:倒序");
        assertTrue(sorted, sorted.contains("正序") && sorted.indexOf("第三章 守灯人") < sorted.indexOf("第一章 没有邮票的信"));

        start.launcher.step("click:第二章 七天的雾");
        Reader reader = ReaderStart.reader();
        assertNotNull(ReaderStart.await(() -> reader.getReadController().getChapterCache().getMarkInfo().getChapterIndex() == 1
                ? reader.getSentenceList() : null));
        String text = ReaderStart.text(reader.getSentenceList());
        assertTrue(text, text.startsWith("茶馆的老板娘听完许青的话"));
    }
}
