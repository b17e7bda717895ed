package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.readsdk.api.Reader;
import com.norveza.controller.main.R;
import com.norveza.router.SchemeConfig;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.view.NorvezaCatalogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.NorvezaServer;

/**
 * Job "open an online book": the app's "read" route opens the book on its title page, from the server.
 * Job "the catalog inside the reader": the menu's catalog lists the book's chapters from the server
 * with its download state, the sort button turns the order, and a tapped chapter opens in the reader;
 * opened and closed without a choice, it leaves the book off the shelf (leaving the reader asks first);
 * offline, a book with nothing cached gets the catalog's failure, and its 重试 loads it once the network is back.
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

        SettingsMenuJobTest.menu(start);
        start.launcher.step("click:目录");
        String catalog = start.launcher.step("wait:1");
        assertTrue(catalog, catalog.contains("共3章") && catalog.contains("开始下载") && !catalog.contains("目录加载中")
                && catalog.indexOf("第一章 没有邮票的信") < catalog.indexOf("第三章 守灯人"));
        // the catalog holds its layout once, and its download button's tip is small to its last character
        NorvezaCatalogView catalogView = ((NorvezaReaderActivity) ActivityStack.getTopActivity()).getMenuView();
        assertEquals(1, catalogView.getChildCount());
        Spanned tip = (Spanned) ((TextView) catalogView.findViewById(R.id.y4_view_catalog_download_button)).getText();
        AbsoluteSizeSpan[] small = tip.getSpans(0, tip.length(), AbsoluteSizeSpan.class);
        assertEquals("下载后可离线阅读", tip.subSequence(tip.getSpanStart(small[0]), tip.getSpanEnd(small[0])).toString());
        String sorted = start.launcher.step("click:倒序");
        assertTrue(sorted, sorted.contains("正序") && sorted.indexOf("第三章 守灯人") < sorted.indexOf("第一章 没有邮票的信"));

        start.launcher.step("click:第二章 七天的雾");
        Reader reader = ReaderStart.reader();
        assertNotNull(ReaderStart.await(() -> reader.getReadController().getChapterCache().getMarkInfo().getChapterIndex() == 1
                ? reader.getSentenceList() : null));
        String text = ReaderStart.text(reader.getSentenceList());
        assertTrue(text, text.startsWith("茶馆的老板娘听完许青的话"));

        // the catalog opened and closed without a choice puts nothing on the shelf: back, the book asks
        // first, and 取消 leaves the shelf empty
        SettingsMenuJobTest.menu(start);
        start.launcher.step("click:目录");
        screen = start.launcher.step("back");
        for (int i = 0; i < 10 && !screen.contains("喜欢这本书就加入书架吧"); i++) {
            start.launcher.step("back");
            screen = start.launcher.step("wait:1");
        }
        assertTrue(screen, screen.contains("喜欢这本书就加入书架吧"));
        start.launcher.step("click:取消");
        String shelf = start.launcher.step("url:" + SchemeConfig.pageUrlPrefix + "bookshelf");
        assertTrue(shelf, shelf.startsWith("[com.norveza.home.MainActivity]") && !shelf.contains("雾港来信\n读到"));

        // the network off (no connection, the server gone), 青竹剑谱 never opened, so nothing of it cached
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NorvezaServer server = NorvezaServer.startShared();
        server.stop();
        String other = SchemeConfig.pageUrlPrefix + "read?biz=" + Uri.encode("{\"bookId\":\"1003\",\"bookName\":\"青竹剑谱\"}");
        start.openReader(() -> start.launcher.step("url:" + other));
        SettingsMenuJobTest.menu(start);
        catalog = start.launcher.step("click:目录");
        assertTrue(catalog, catalog.contains("目录获取失败，请重试") && !catalog.contains("目录加载中"));

        // the network back (the server again at its address): the catalog's 重试 loads it
        shadowOf(connectivity).setActiveNetworkInfo(network);
        System.setProperty("norveza.server.port", server.getUrl().replaceAll(".*:", ""));
        NorvezaServer.start();
        // a finger on the catalog's 重试 (the page's own 网络异常! 重试 comes first in the screen, so click: would take that)
        View retry = ActivityStack.getTopActivity().findViewById(R.id.y4_exception_button);
        int[] at = new int[2];
        retry.getLocationInWindow(at);
        PageTurnJobTest.tap(retry.getRootView(), at[0] + retry.getWidth() / 2f, at[1] + retry.getHeight() / 2f);
        catalog = start.launcher.step("wait:1");
        assertTrue(catalog, catalog.contains("共4章") && catalog.contains("第四章 十年") && !catalog.contains("目录获取失败"));
    }
}
