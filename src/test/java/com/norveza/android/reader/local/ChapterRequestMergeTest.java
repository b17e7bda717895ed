package com.norveza.android.reader.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norveza.android.reader.ChapterLoadListener;
import com.norveza.android.reader.ReaderPresenter;
import com.norveza.android.reader.bean.BookProgressData;
import com.norveza.android.reader.bean.ChapterDownloadInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.NovelPayInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.bean.ReaderChapterInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.epub.EpubChapterProvider;
import com.norveza.android.reader.listener.ReadViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader's data model asks the book source once per chapter: requests for a chapter whose
 * load is running wait for that load, and each waiting listener gets the result once.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterRequestMergeTest {

    private final List<BookInfo2.ChapterInfo> switched = new ArrayList<>();
    private final List<ReadViewListener.TypedCallback> notifiers = new ArrayList<>();

    @Test
    public void requestsForOneChapterShareOneLoad() {
        ReadBookInfo book = new ReadBookInfo(new NovelPayInfo());
        Map<Integer, ChapterInfo> chapters = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            ChapterInfo chapter = new ChapterInfo();
            chapter.setChapterIndex(i);
            chapter.setCid("c" + i);
            chapters.put(i, chapter);
        }
        book.setChapterInfoMap(chapters);
        LocalBookLoader model = new LocalBookLoader(null);
        model.init(book, null);
        model.setReadViewListener(source());

        int[] calls = new int[2];
        model.requestChapterData(0, counter(calls, 0));
        model.requestChapterData(0, counter(calls, 1));
        assertEquals("one load for two requests of one chapter", 1, switched.size());
        assertTrue(model.isChapterPending(0));

        model.requestChapterData(1, counter(new int[1], 0));
        assertEquals("another chapter starts its own load", 2, switched.size());
        assertEquals("c1", switched.get(1).getCid());

        notifiers.get(0).accept(switched.get(0));
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        assertFalse(model.isChapterPending(0));
        assertTrue(model.isChapterPending(1));

        // Answered requests are gone: a new request loads the chapter again.
        model.requestChapterData(0, counter(calls, 0));
        assertEquals(3, switched.size());
    }

    /** An epub chapter that the SDK loads before the book info holds it gets its entry, with the loaded flags. */
    @Test
    public void epubChapterLoadedWithoutAnEntryIsKept() {
        final ReadBookInfo book = new ReadBookInfo(new NovelPayInfo());
        book.setChapterInfoMap(new HashMap<Integer, ChapterInfo>());
        EpubChapterProvider provider = new EpubChapterProvider(new ReaderPresenter(RuntimeEnvironment.getApplication()) {
            @Override
            public ReadBookInfo getBookInfo() {
                return book;
            }
        });
        com.bravadex.android.readsdk.bean.ChapterInfo loaded = new com.bravadex.android.readsdk.bean.ChapterInfo();
        loaded.setChapterIndex(3);
        loaded.setTitle("第四章");
        loaded.setFlags(4);
        provider.onChapterLoaded(loaded);
        ReaderChapterInfo entry = (ReaderChapterInfo) book.findChapterInfoByIndex(3);
        assertEquals("第四章", entry.getName());
        assertEquals(4, entry.getSdkChapter().getFlags());
    }

    private ChapterLoadListener counter(final int[] calls, final int slot) {
        return new ChapterLoadListener() {
            @Override
            public void onChapterLoaded(ChapterInfo chapter, boolean isSuccess) {
                calls[slot]++;
            }
        };
    }

    /** The book source: records each chapter load it is asked for (with or without progress). */
    private ReadViewListener source() {
        return new ReadViewListener() {
            @Override
            public void onChapterSwitch(BookInfo2 book, BookInfo2.ChapterInfo chapterInfo, TypedCallback notifier) {
                switched.add(chapterInfo);
                notifiers.add(notifier);
            }

            @Override
            public void onChapterStart(BookInfo2 book) {
            }

            @Override
            public void onBookProgressChanged(BookInfo2 book, BookProgressData info, BookInfo2.ChapterInfo chapterInfo,
                                              TypedCallback notifier, boolean isNeedRequestErrorInfo) {
                switched.add(chapterInfo);
                notifiers.add(notifier);
            }

            @Override
            public void onBookOpenRequest(BookInfo2 book, CatalogListener catalogListener,
                                          ChapterProgressListener chapterListener, DownloadStateListener downloadStateListener) {
            }

            @Override
            public void onLoadingStateChanged(BookInfo2 book, boolean status) {
            }

            @Override
            public void onPageItemsLoaded(BookInfo2 book, ChapterDownloadInfo[] items) {
            }

            @Override
            public void addCallback(Notifier callback) {
            }

            @Override
            public void onVisibilityChanged(BookInfo2 book, boolean visible) {
            }

            @Override
            public void onChapterLoaded(BookInfo2 book) {
            }

            @Override
            public String getChapterKey(BookInfo2 book) {
                return null;
            }

            @Override
            public boolean isPageValid(BookInfo2 uid) {
                return false;
            }

            @Override
            public boolean canTurnPage(BookInfo2 uid) {
                return false;
            }
        };
    }
}
