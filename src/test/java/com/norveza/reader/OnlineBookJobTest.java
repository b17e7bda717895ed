package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bravadex.android.readsdk.api.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "open an online book": the app's "read" route opens the book on its title page, from the server;
 * the catalog comes from the server and a chapter jumped to shows the server's text as pages.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineBookJobTest {

    @Test
    public void onlineBookOpensOnItsTitlePageFromTheServer() throws Exception {
        ReaderStart start = new ReaderStart();
        start.startApp();
        start.firstOpenFetchesTheFont(ReaderStart.sampleBook());

        String url = "shuqilite://page=read?biz=" + Uri.encode("{\"bookId\":\"1001\",\"bookName\":\"雾港来信\"}");
        String screen = start.openReader(() -> start.launcher.step("url:" + url));
        assertTrue(screen, screen.contains("雾港来信") && screen.contains("悬疑") && screen.contains("沈清禾")
                && screen.contains("已完结"));

        Reader reader = ReaderStart.reader();
        assertEquals("第三章 守灯人", reader.getCatalogInfoList().get(2).getTitle());
        reader.jumpSpecifiedCatalog(0);
        String text = ReaderStart.text(reader);
        assertTrue(text, text.startsWith("雾港的清晨总是来得很慢。"));
    }
}
