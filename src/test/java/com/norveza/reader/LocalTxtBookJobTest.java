package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bravadex.android.readsdk.api.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "open a local .txt book": the sample book opens from its path, with its chapters and their text.
 * Job "add to shelf and keep the position" (the shelf's "open a book at its saved position" too): 加入书架
 * in the menu puts the book on the shelf at the page read, and the menu offers it no more; the shelf's row
 * reopens the book there, and the shelf follows the reading on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalTxtBookJobTest {

    @Test
    public void localTxtBookOpensWithItsChaptersAndText() throws Exception {
        ReaderStart start = new ReaderStart();
        Reader reader = start.openSampleBook();
        assertEquals("第一章 没有邮票的信", reader.getCatalogInfoList().get(1).getTitle());
        assertEquals("第三章 守灯人", reader.getCatalogInfoList().get(3).getTitle());

        reader.jumpSpecifiedCatalog(1);
        String text = ReaderStart.text(reader);
        assertTrue(text, text.startsWith("雾港的清晨总是来得很慢。邮差许青推着旧自行车"));

        reader.jumpSpecifiedCatalog(2);
        assertNotNull(ReaderStart.await(() -> PageTurnJobTest.chapter(reader) == 2 ? reader.getSentenceList() : null));
        start.launcher.step("back"); // the update dialog
        assertTrue(SettingsMenuJobTest.menu(start).contains("加入书架"));
        String added = start.launcher.step("click:加入书架");
        assertFalse(added, added.contains("加入书架")); // the menu knows the book is on the shelf now
        String shelf = start.launcher.step("url:shuqilite://page=bookshelf");
        assertTrue(shelf, shelf.contains("雾港来信\n读到:第二章 七天的雾"));
        start.launcher.step("click:继续读");
        Reader reopened = ReaderStart.reader();
        assertNotNull(ReaderStart.await(() -> PageTurnJobTest.chapter(reopened) == 2 ? reopened : null));
        assertTrue(ReaderStart.text(reopened.getSentenceList()).startsWith("茶馆的老板娘听完许青的话"));
        // reading on, the shelf keeps the new position when the reader leaves the screen
        reopened.jumpSpecifiedCatalog(3);
        assertNotNull(ReaderStart.await(() -> PageTurnJobTest.chapter(reopened) == 3 ? reopened.getSentenceList() : null));
        shelf = start.launcher.step("url:shuqilite://page=bookshelf");
        assertTrue(shelf, shelf.contains("雾港来信\n读到:第三章 守灯人"));
    }
}
