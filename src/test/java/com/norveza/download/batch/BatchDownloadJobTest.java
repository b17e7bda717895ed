package com.norveza.download.batch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.norveza.account2.AccountUtil;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.launch.Launcher;
import com.norveza.model.download.ChapterContentStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Batch chapter download from the start: the reader's download (once the reward covers the range)
 * asks the server for the book's chapter batches and their URLs, the download manager fetches each
 * batch's zip and unzips it into the chapter store; with no network the chapters are then read from
 * there.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadJobTest {

    @Test
    public void chaptersDownloadInABatchAndReadOffline() throws Exception {
        new Launcher().run(null, "click:同意;allow");
        String uid = AccountUtil.getCurrentUserId();

        assertTrue(downloadChapters1To3(uid).isFile());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ChapterContentBean offline = ChapterContentStore.loadChapter(uid, "b1001", "c2", "", false);
        assertTrue(offline.isLocalData());
        assertTrue(offline.getChapter().getContent(), offline.getChapter().getContent().startsWith("茶馆的老板娘"));
    }

    /**
     * Downloads 雾港来信's chapters c1 to c3 for the user as one batch, as DownloadBatchUtils.downloadBookWithCheck
     * does when the reward already covers the range, and waits for the last chapter's file (500 turns at most).
     */
    static File downloadChapters1To3(String uid) throws InterruptedException {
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
        return chapter;
    }
}
