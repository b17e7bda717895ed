package com.bravadex.android.readsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.engine.ChapterRequest;
import com.bravadex.android.readsdk.engine.ReadEngineFacade;
import com.bravadex.android.readsdk.exception.BookEmptyException;
import com.bravadex.android.readsdk.exception.LocalFileNotFoundException;
import com.bravadex.android.readsdk.exception.NotSupportedFormatException;
import com.bravadex.android.readsdk.exception.ReadSdkException;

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

/** A local plain-text book opened through the reader SDK: chapters, pages, drawing, the engine's errors. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTextBookTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Reader reader;

    @Before
    public void setUp() throws Exception {
        reader = new Reader(RuntimeEnvironment.getApplication());
        ReaderParams params = new ReaderParams();
        params.setPageWidth(720);
        params.setPageHeight(1280);
        params.setBgColor(Color.WHITE);
        params.setTitleColor(Color.BLACK);
        params.setContentColor(Color.BLACK);
        params.setFontPath(tmp.newFile("body.ttf").getPath());
        reader.init(null, params);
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
