package com.norveza.download.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.norveza.account2.AccountUtil;
import com.norveza.model.download.ChapterContentStore;
import com.norveza.reader.ReaderStart;
import com.norveza.reader.SettingsMenuJobTest;
import com.norveza.router.SchemeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.NorvezaServer;

/**
 * Batch chapter download from the start: the reader's menu 下载 on a free book asks for the reward
 * video, whose reward lets the app ask the server for the book's chapter batches and their URLs; the
 * download manager fetches each batch's zip and unzips it into the chapter store, and with no network
 * the reopened book reads its chapters from there. Once the reward covers the book, the catalog's 开始下载
 * downloads without a video, and there is nothing left to download.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadJobTest {

    static final String READ_URL = SchemeConfig.pageUrlPrefix + "read?biz="
            + Uri.encode("{\"bookId\":\"1001\",\"bookName\":\"雾港来信\"}");

    @Test
    public void chaptersDownloadInABatchAndReadOffline() throws Exception {
        ReaderStart start = new ReaderStart();
        start.startApp();
        start.firstOpenFetchesTheFont(ReaderStart.sampleBook());

        File chapter = downloadFromTheReader(start);
        assertTrue(chapter.isFile());
        String menu = SettingsMenuJobTest.menu(start);
        assertTrue(menu, menu.contains("已下载"));

        // the catalog's download button: the reward already covers the book, so no video; all is downloaded
        String catalog = start.launcher.step("click:目录");
        assertTrue(catalog, catalog.contains("共3章") && catalog.contains("已下载全本"));
        start.launcher.step("wait:1");
        start.launcher.step("click:已下载全本");
        assertEquals("您已下载整本书了，或者已加入下载任务中", ReaderStart.await(() -> "您已下载整本书了，或者已加入下载任务中".equals(ReaderStart.toast()) ? ReaderStart.toast() : null));

        // the network off (no connection, the server gone): 雾港来信 reopened reads its stored chapters
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NorvezaServer.startShared().stop();
        start.launcher.step("back"); // the catalog
        start.launcher.step("back"); // the reader
        start.openReader(() -> start.launcher.step("url:" + READ_URL));
        SettingsMenuJobTest.menu(start);
        start.launcher.step("click:目录");
        start.launcher.step("click:第一章 没有邮票的信");
        String text = ReaderStart.text(ReaderStart.reader());
        assertTrue(text, text.startsWith("雾港的清晨总是来得很慢。"));
    }

    /**
     * From the started app: 雾港来信 opened through the app's read route, its menu's 下载, the reward
     * video's dialog and the video watched; returns the last chapter's file once the batch is in the
     * chapter store and the reader says 下载完成.
     */
    static File downloadFromTheReader(ReaderStart start) throws Exception {
        start.openReader(() -> start.launcher.step("url:" + READ_URL));
        SettingsMenuJobTest.menu(start);
        String dialog = start.launcher.step("click:下载");
        assertTrue(dialog, dialog.contains("[dialog]") && dialog.contains("观看一段视频即可免费下载后续章节"));
        start.launcher.step("click:观看视频");
        File chapter = new File(ChapterContentStore.CHAPTER_DIR + AccountUtil.getCurrentUserId() + "/1001/c1.sqc");
        assertNotNull(ReaderStart.await(() -> {
            start.launcher.step("wait:1");
            return chapter.isFile() && "下载完成".equals(ReaderStart.toast()) ? chapter : null;
        }));
        return chapter;
    }
}
