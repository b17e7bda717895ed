package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.SentenceInfo;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.BookOpener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Job "open a local .txt book": the sample book opens from its path, with its chapters and their text. */
@RunWith(RobolectricTestRunner.class)
public class LocalTxtBookJobTest {

    @Test
    public void localTxtBookOpensWithItsChaptersAndText() throws Exception {
        ReaderStart start = new ReaderStart();
        start.startApp();
        File book = ReaderStart.sampleBook();
        start.firstOpenFetchesTheFont(book);

        start.openReader(() -> BookOpener.enterBookByPath(ActivityStack.getTopActivity(), book.getAbsolutePath(), -1));
        Reader reader = ReaderStart.reader();
        assertEquals("第一章 没有邮票的信", reader.getCatalogInfoList().get(1).getTitle());
        assertEquals("第三章 守灯人", reader.getCatalogInfoList().get(3).getTitle());

        reader.jumpSpecifiedCatalog(1);
        List<SentenceInfo> sentences = ReaderStart.await(reader::getSentenceList);
        assertNotNull(sentences);
        String text = ReaderStart.text(sentences);
        assertTrue(text, text.startsWith("雾港的清晨总是来得很慢。邮差许青推着旧自行车"));
    }
}
