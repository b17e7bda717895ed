package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.readsdk.api.Reader;
import com.norveza.router.SchemeConfig;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.tts.ListenJobTest;
import com.norveza.y4.BookOpener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Job "open a local .txt book": the sample book opens from its path, with its chapters and their text;
 * taps turn on page by page into the next chapters, each page headed and footed with its chapter's title.
 * Job "add to shelf and keep the position" (the shelf's "open a book at its saved position" too): 加入书架
 * in the menu puts the book on the shelf at the page read, and the menu offers it no more; the shelf's row
 * reopens the book there, and the shelf follows the reading on.
 * Job "listen" from the reader: the menu's listen button reads the local book aloud from the chapter read.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalTxtBookJobTest {

    @Test
    public void localTxtBookOpensWithItsChaptersAndText() throws Exception {
        // the sample book with each line of its chapters' text told four times: each chapter runs over pages
        ReaderStart start = new ReaderStart();
        start.startApp();
        File book = ReaderStart.sampleBook();
        StringBuilder longer = new StringBuilder();
        for (String line : Files.readAllLines(book.toPath())) {
            longer.append((line + "\n").repeat(line.endsWith("。") || line.endsWith("”") ? 4 : 1));
        }
        Files.write(book.toPath(), longer.toString().getBytes(StandardCharsets.UTF_8));
        start.firstOpenFetchesTheFont(book);
        start.openReader(() -> BookOpener.enterBookByPath(ActivityStack.getTopActivity(), book.getAbsolutePath(), -1));
        Reader reader = ReaderStart.reader();
        assertEquals("第一章 没有邮票的信", reader.getCatalogInfoList().get(1).getTitle());
        assertEquals("第三章 守灯人", reader.getCatalogInfoList().get(3).getTitle());

        reader.jumpSpecifiedCatalog(1);
        String text = ReaderStart.text(reader);
        assertTrue(text, text.startsWith("雾港的清晨总是来得很慢。邮差许青推着旧自行车"));

        // taps on the right turn page by page through 第一章 and 第二章 into 第三章: each page is headed
        // and footed with its own chapter's title; the catalog then opens 第二章
        View view = (View) reader.getReadView();
        for (int i = 0; i < 40 && PageTurnJobTest.chapter(reader) != 3; i++) {
            ViewGroup page = reader.getReadController().getCurrentPageCanvas().getPageView();
            String title = reader.getCatalogInfoList().get(PageTurnJobTest.chapter(reader)).getTitle();
            assertEquals("page " + i, title + "|" + title, title(page, HEADER) + "|" + title(page, FOOTER));
            PageTurnJobTest.tap(view, view.getWidth() * 5 / 6, view.getHeight() / 2);
        }
        assertNotNull(ReaderStart.await(() -> PageTurnJobTest.chapter(reader) == 3 ? reader.getSentenceList() : null));
        SettingsMenuJobTest.menu(start);
        start.launcher.step("click:目录");
        start.launcher.step("click:第二章 七天的雾");
        assertNotNull(ReaderStart.await(() -> PageTurnJobTest.chapter(reader) == 2 ? reader.getSentenceList() : null));
        assertTrue(SettingsMenuJobTest.menu(start).contains("加入书架"));
        String added = start.launcher.step("click:加入书架");
        assertFalse(added, added.contains("加入书架")); // the menu knows the book is on the shelf now
        String shelf = start.launcher.step("url:" + SchemeConfig.pageUrlPrefix + "bookshelf");
        assertTrue(shelf, shelf.contains("雾港来信\n读到:第二章 七天的雾"));
        start.launcher.step("click:继续读");
        Reader reopened = ReaderStart.reader();
        assertNotNull(ReaderStart.await(() -> PageTurnJobTest.chapter(reopened) == 2 ? reopened : null));
        assertTrue(ReaderStart.text(reopened.getSentenceList()).startsWith("茶馆的老板娘听完许青的话"));
        // reading on, the shelf keeps the new position when the reader leaves the screen
        reopened.jumpSpecifiedCatalog(3);
        assertNotNull(ReaderStart.await(() -> PageTurnJobTest.chapter(reopened) == 3 ? reopened.getSentenceList() : null));

        // the menu's listen button reads the book aloud from the chapter read, with the system's speech
        // engine (the device's part: its system binds the service, the engine is ready)
        ListenJobTest.bindVoiceService();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        SettingsMenuJobTest.menu(start);
        start.launcher.step("click:听书");
        List<String> spoken = ReaderStart.await(() -> tts.getSpokenTextList().isEmpty() ? null : tts.getSpokenTextList());
        assertEquals("夜里，许青独自登上灯塔。", spoken.get(0));

        shelf = start.launcher.step("url:" + SchemeConfig.pageUrlPrefix + "bookshelf");
        assertTrue(shelf, shelf.contains("雾港来信\n读到:第三章 守灯人"));
    }

    private static final int HEADER = com.bravadex.android.readsdk.R.id.header_view;
    private static final int FOOTER = com.bravadex.android.readsdk.R.id.footer_view;

    /** The title the page's header or footer (the engine's default views) shows. */
    private static String title(ViewGroup page, int id) {
        return ((TextView) ((ViewGroup) page.findViewById(id)).getChildAt(0)).getText().toString();
    }
}
