package com.bravadex.android.readsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterContent;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.chapter.BookFileInfo;
import com.bravadex.android.readsdk.chapter.ChapterManager;
import com.bravadex.android.readsdk.chapter.ChapterSource;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.engine.ChapterRequest;
import com.bravadex.android.readsdk.engine.ReadEngineFacade;
import com.bravadex.android.readsdk.exception.BookEmptyException;
import com.bravadex.android.readsdk.exception.LocalFileNotFoundException;
import com.bravadex.android.readsdk.exception.NotSupportedFormatException;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.fetch.PageFetcher;
import com.bravadex.android.readsdk.view.reader.vertical.ChapterChangeListener;
import com.bravadex.android.readsdk.view.reader.vertical.VerticalChapterIndex;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A local plain-text book opened through the reader SDK: chapters, pages, drawing, the engine's errors. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTextBookTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Reader reader;

    @Before
    public void setUp() throws Exception {
        reader = new Reader(RuntimeEnvironment.getApplication());
        reader.init(null, params());
    }

    private ReaderParams params() throws Exception {
        ReaderParams params = new ReaderParams();
        params.setPageWidth(720);
        params.setPageHeight(1280);
        params.setBgColor(Color.WHITE);
        params.setTitleColor(Color.BLACK);
        params.setContentColor(Color.BLACK);
        params.setFontPath(tmp.newFile().getPath());
        return params;
    }

    private String book(String name, String text) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void opensChaptersPagesAndDrawsALocalTextBook() throws Exception {
        StringBuilder text = new StringBuilder("第一章 山下\n");
        for (int i = 0; i < 80; i++) {
            text.append("山下的小村里住着一位老人，每天清晨他都沿着河边走到镇上去。\n");
        }
        text.append("第二章 河边\n河水很清。\n");
        reader.openBook(book("山下.txt", text.toString()), null);

        assertEquals(2, reader.getChapterCount());
        assertEquals("第二章 河边", reader.getCatalogInfoList().get(1).getTitle());

        ReadEngineFacade engine = reader.getEngineWrapper();
        ChapterCache cache = reader.getReadController().getChapterCache();
        ChapterInfo first = engine.getChapterInfo(cache, new ChapterRequest(0));
        assertTrue(first.getPageCount() > 1);
        assertEquals(1, engine.getChapterInfo(cache, new ChapterRequest(1)).getPageCount());

        Bitmap page = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        engine.cachePageBitmap(cache, page, 0, 1);
        assertTrue(hasInk(page));
    }

    /** The scroll view's item index counts a chapter cached when it is built as it counts that chapter loaded later. */
    @Test
    public void scrollIndexCountsACachedChapterAsALoadedOne() throws Exception {
        reader.openBook(book("河边.txt", "第一章 河边\n河水很清。\n第二章 山下\n山很高。\n"), null);
        ReadController controller = reader.getReadController();
        ChapterInfo first = controller.loadChapterInfo(0);
        controller.getChapterCache().cacheChapterInfo(0, first);
        VerticalChapterIndex index = new VerticalChapterIndex(controller, reader, new ChapterChangeListener() {
            public void onChaptersChanged() {
            }

            public void onPageCountChanged() {
            }
        });
        int items = index.getItemCount();
        index.onChapterLoaded(0, first);
        assertEquals(items, index.getItemCount());
    }

    private static boolean hasInk(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An online chapter: the app hands the chapter text to the SDK, which lays it out in pages. */
    @Test
    public void pagesChapterTextHandedInByTheApp() throws Exception {
        final ChapterContent content = new ChapterContent();
        content.setTitle("第3章 渡口");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            text.append("<p>渡口的老船夫撑着竹篙，把一船又一船的人送到对岸去。</p>");
        }
        content.setContent(text.toString());
        ChapterManager manager = new ChapterManager();
        manager.setChapterSource(new ChapterSource<ChapterContent>() {
            public void requestChapter(MarkInfo markInfo, PageFetcher.FetchTask task) {
            }

            public boolean hasChapter(int chapterIndex) {
                return chapterIndex == 2;
            }

            public ChapterContent getChapter(MarkInfo markInfo) {
                return markInfo.getChapterIndex() == 2 ? content : null;
            }

            public ChapterInfo getChapterInfo(int chapterIndex) {
                return null;
            }

            public Map<Integer, ChapterInfo> getChapterInfoMap() {
                return Collections.emptyMap();
            }

            public List<CatalogInfo> getCatalogInfoList() {
                return Collections.emptyList();
            }

            public void release() {
            }
        });
        Reader online = new Reader(RuntimeEnvironment.getApplication(), manager);
        online.init(null, params());
        BookFileInfo file = new BookFileInfo();
        file.setFilePath(new File(tmp.getRoot(), "online-book").getPath());
        online.openBook(file, null);

        ChapterInfo chapter = manager.loadChapter(MarkInfo.forPage(2, 0, 0), null);
        assertEquals("第3章 渡口", chapter.getTitle());
        assertTrue(chapter.getPageCount() > 1);
    }

    @Test
    public void emptyMissingAndUnreadableBooksGiveTheEnginesErrors() throws Exception {
        assertOpenFails(book("empty.txt", " \n"), BookEmptyException.class);
        assertOpenFails(new File(tmp.getRoot(), "gone.txt").getPath(), LocalFileNotFoundException.class);
        assertOpenFails(book("book.epub", "PK"), NotSupportedFormatException.class);
    }

    private void assertOpenFails(String path, Class<? extends ReadSdkException> expected) {
        try {
            new Reader(RuntimeEnvironment.getApplication()).openBook(path, null);
            fail("opened " + path);
        } catch (ReadSdkException e) {
            assertEquals(expected, e.getClass());
        }
    }
}
