package com.norveza.download.batch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.norveza.account2.AccountUtil;
import com.norveza.base.BaseOfflineManagerActivity;
import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.model.download.ChapterContentStore;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The download manager screen from the start, as the batch-downloading dialog opens it: a
 * book's downloaded chapter batch is listed under the book (its row opens its group), done.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerJobTest {

    @Test
    public void downloadedChaptersAreListedUnderTheirBook() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;wait:2;click:以后再说");
        String uid = AccountUtil.getCurrentUserId();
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

        BaseOfflineManagerActivity.launch(ActivityStack.getTopActivity(), BookDownloadManagerActivity.class);
        String screen = launcher.step("wait:1");
        assertTrue(screen, screen.contains("[com.norveza.download.batch.BookDownloadManagerActivity]"));
        Activity page = ActivityStack.getTopActivity();
        ExpandableListView list = page.findViewById(R.id.all_book_download_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen = launcher.step("wait:0");
        assertTrue(screen, screen.contains("雾港来信\n激励视频下载") && screen.contains("下载完成"));
    }
}
