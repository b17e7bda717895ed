package com.norveza.download.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.norveza.account2.AccountUtil;
import com.norveza.android.reader.book.epub.EpubFileUtils;
import com.norveza.base.BaseOfflineManagerActivity;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.launch.Launcher;
import com.norveza.model.download.ChapterContentStore;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.BookOpener;
import com.norveza.y4.download.FontDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The download manager screen from the start, as the batch-downloading dialog opens it: a
 * book's downloaded chapter batch is listed under the book (its row opens its group), done; the
 * book opens in the reader from there. A whole-book (format 2) book opened in the reader has no
 * file yet: the reader asks for it, its URL comes from the server and its blocks are downloaded
 * into the file that the reader's book loader opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerJobTest {

    @Test
    public void downloadedChaptersAreListedAndTheBookOpens() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;wait:2;click:以后再说");
        String uid = AccountUtil.getCurrentUserId();
        // the book on the user's shelf, as when its chapters are downloaded from the reader
        BookMarkInfo mark = new BookMarkInfo();
        mark.setUserId(uid);
        mark.setBookId("b1001");
        mark.setBookName("雾港来信");
        mark.setChapterId("c1");
        mark.setBookType(9);
        BookMarkInfoManager.getInstance().saveBookMark2(mark, true, 1);
        BatchDownloadObject book = new BatchDownloadObject();
        book.setUid(uid);
        book.setBookId("b1001");
        book.setBookName("雾港来信");
        book.setFirstChapterId("c1");
        book.setLastChapterId("c3");
        book.setLastChapterIndex(2);
        new RewardDownloadHelper().fetchAndDownloadBatch(book);
        File chapter = new File(ChapterContentStore.CHAPTER_DIR + uid + "/b1001/c3.sqc");
        for (int i = 0; i < 500 && !chapter.isFile(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the font the reader fetches on its first open on this host, which has no system fonts
        FontDownloader.startFontDownload();
        File fonts = new File(FontDownloader.fontDir);
        for (int i = 0; i < 100 && !(fonts.list() != null && fonts.list().length == 1 && fonts.list()[0].endsWith(".otf")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BaseOfflineManagerActivity.launch(ActivityStack.getTopActivity(), BookDownloadManagerActivity.class);
        String screen = launcher.step("wait:1");
        assertTrue(screen, screen.contains("[com.norveza.download.batch.BookDownloadManagerActivity]"));
        Activity page = ActivityStack.getTopActivity();
        ExpandableListView list = page.findViewById(R.id.all_book_download_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen = launcher.step("wait:0");
        assertTrue(screen, screen.contains("雾港来信\n激励视频下载") && screen.contains("下载完成"));

        page.findViewById(R.id.all_book_download_group_name_open).performClick();
        launcher.step("wait:1");
        screen = launcher.step("allow");
        assertTrue(screen, screen.contains("[com.norveza.reader.NorvezaReaderActivity]"));

        // a whole-book file: the reader of a format 2 book has it downloaded to the path its loader opens
        BookOpener.openBookFromJson(ActivityStack.getTopActivity(),
                "{\"bookId\":\"b1002\",\"bookName\":\"第七颗卫星\",\"formats\":\"2\",\"readType\":\"9\"}");
        launcher.step("wait:1");
        for (int i = 0; i < 300 && EpubFileUtils.getBookFilePath(uid, "b1002", "1") == null; i++) {
            Thread.sleep(50);
            launcher.step("wait:0");
        }
        String path = EpubFileUtils.getBookFilePath(uid, "b1002", "1");
        assertTrue(path, path != null);
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("第一章 多出来的光点\n\n林舟第一次在望远镜里看见那颗卫星"));
        assertTrue(text, text.contains("\n\n第三章 收音机\n\n") && text.trim().endsWith("第七颗卫星闪了四下。"));
        assertEquals(5, DownloadInfoDao.getInstance().getDownloadInfo(uid, "b1002", 1, "b1002_free").getDownloadStatus());
    }
}
