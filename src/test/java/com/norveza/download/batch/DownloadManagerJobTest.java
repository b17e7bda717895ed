package com.norveza.download.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.norveza.account2.AccountUtil;
import com.norveza.android.app.ActionBarBaseActivity;
import com.norveza.android.reader.book.epub.EpubFileUtils;
import com.norveza.base.BaseOfflineManagerActivity;
import com.norveza.controller.main.R;
import com.norveza.download.database.AllBookDownloadInfo;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.launch.Launcher;
import com.norveza.reader.ReaderStart;
import com.norveza.reader.SettingsMenuJobTest;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The download manager screen from the start, as the batch-downloading dialog opens it: the
 * chapters of a book downloaded from the reader's menu (BatchDownloadJobTest's steps) are listed
 * under the book (its row opens its group), done; the book opens in the reader from there. A
 * whole-book (format 2) book tapped in home's bookstore has no file yet: the reader asks
 * for it, its URL comes from the server and its blocks are downloaded into the file that the
 * reader's book loader opens. The server sends those blocks slowly (its paced mode), so the
 * download is paused from its row on the manager screen, then resumed there. The first book's
 * download is deleted there. Back in the reader, the whole-book book opens from its file, and the
 * menu's 下载 (its reward video) downloads the book's full file, which the loader takes first.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerJobTest {

    @Test
    public void downloadedChaptersAreListedAndTheBookOpens() throws Exception {
        ReaderStart start = new ReaderStart();
        Launcher launcher = start.launcher;
        start.startApp();
        start.firstOpenFetchesTheFont(ReaderStart.sampleBook());
        String uid = AccountUtil.getCurrentUserId();
        // 雾港来信's chapters downloaded from the reader's menu (which puts the book on the shelf)
        BatchDownloadJobTest.downloadFromTheReader(start);

        // no screen of the app opens the manager after this download: it is opened as the
        // batch-downloading dialog's 查看进度 opens it
        BaseOfflineManagerActivity.launch(ActivityStack.getTopActivity(), BookDownloadManagerActivity.class);
        String screen = launcher.step("until:雾港来信"); // its list loads on a worker thread
        assertTrue(screen, screen.contains("[com.norveza.download.batch.BookDownloadManagerActivity]"));
        Activity page = ActivityStack.getTopActivity();
        screen = launcher.step("click:雾港来信"); // the book's group opens
        assertTrue(screen, screen.contains("雾港来信\n激励视频下载") && screen.contains("下载完成"));

        Launcher.tap(page.findViewById(R.id.all_book_download_group_name_open)); // an arrow, no word or description: a finger on it
        launcher.step("wait:1");
        screen = launcher.step("allow");
        assertTrue(screen, screen.contains("[com.norveza.reader.NorvezaReaderActivity]"));

        // a whole-book file: the reader of a format 2 book, tapped in home's bookstore, has it downloaded
        // to the path its loader opens; the server sends its blocks slowly, so the manager screen pauses
        // it there and resumes it
        System.setProperty("norveza.server.pace", "2000");
        for (int i = 0; i < 6 && !screen.startsWith("[com.norveza.home.MainActivity]"); i++) {
            launcher.step("back"); // the reader's menu (it hides over 600 ms), the reader, the manager
            screen = launcher.step("wait:1");
        }
        launcher.step("click:第七颗卫星");
        launcher.step("wait:1");
        BaseOfflineManagerActivity.launch(ActivityStack.getTopActivity(), BookDownloadManagerActivity.class);
        screen = launcher.step("wait:1");
        page = ActivityStack.getTopActivity();
        ExpandableListView list = page.findViewById(R.id.all_book_download_list);
        AllBookDownloadInfo row = null;
        // the row's fields change on the download's thread; its redraw is posted to the main thread after
        for (int i = 0; i < 300 && (row == null || row.getDownloadStatus() != 1 || row.getDownloadPercent() <= 0 || !screen.contains("%")); i++) {
            Thread.sleep(50);
            screen = launcher.step("wait:0");
            row = child(list, "1002");
        }
        assertTrue(screen, row != null && row.getDownloadStatus() == 1 && screen.contains("%"));
        launcher.step("wait:1");
        tap(list, "1002");
        for (int i = 0; i < 300 && (DownloadInfoDao.getInstance().getDownloadInfo(uid, "1002", 1, "1002_free").getDownloadStatus() != 2
                || !(screen.contains("\n暂停\n") && screen.contains("全部开始"))); i++) {
            Thread.sleep(50);
            screen = launcher.step("wait:0");
        }
        screen = launcher.step("wait:1");
        assertTrue(screen, screen.contains("\n暂停\n") && screen.contains("全部开始"));
        assertEquals(2, DownloadInfoDao.getInstance().getDownloadInfo(uid, "1002", 1, "1002_free").getDownloadStatus());
        assertEquals(null, EpubFileUtils.getBookFilePath(uid, "1002", "1"));

        System.clearProperty("norveza.server.pace");
        tap(list, "1002");
        screen = launcher.step("wait:1");
        assertTrue(screen, screen.contains("当前不是Wi-Fi网络"));
        launcher.step("click:确定");
        // the file is in place before the record says done
        for (int i = 0; i < 300 && (EpubFileUtils.getBookFilePath(uid, "1002", "1") == null
                || DownloadInfoDao.getInstance().getDownloadInfo(uid, "1002", 1, "1002_free").getDownloadStatus() != 5); i++) {
            Thread.sleep(50);
            launcher.step("wait:0");
        }
        String path = EpubFileUtils.getBookFilePath(uid, "1002", "1");
        assertTrue(path, path != null);
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("第一章 多出来的光点\n\n林舟第一次在望远镜里看见那颗卫星"));
        assertTrue(text, text.contains("\n\n第三章 收音机\n\n") && text.trim().endsWith("第七颗卫星闪了四下。"));
        assertEquals(5, DownloadInfoDao.getInstance().getDownloadInfo(uid, "1002", 1, "1002_free").getDownloadStatus());

        // delete: edit mode from the action bar's 编辑 (drawn, no text view for click:, so a finger on it), the
        // book 雾港来信 chosen and its deletion confirmed; its chapter batch leaves the list and the records
        launcher.step("wait:1");
        Launcher.tap(((ActionBarBaseActivity) ActivityStack.getTopActivity()).getBdActionBar().findMenuItemById(4097).getView());
        launcher.step("wait:1");
        launcher.step("click:雾港来信");
        launcher.step("click:删除(1)");
        screen = launcher.step("click:确定");
        for (int i = 0; i < 300 && !(!screen.contains("雾港来信") && screen.contains("第七颗卫星")); i++) {
            Thread.sleep(50);
            screen = launcher.step("wait:0");
        }
        assertTrue(screen, !screen.contains("雾港来信") && screen.contains("第七颗卫星"));
        assertTrue(DownloadInfoDao.getInstance().getAllDownloadInfo(uid, "b1001").isEmpty());

        // back in the reader, the whole-book book opens from its file; the menu's 下载 (the reward
        // video) downloads the book's full file, which the reader's loader takes first
        screen = launcher.step("back");
        for (int i = 0; i < 100 && !screen.contains("陆行舟 | 已完结"); i++) {
            Thread.sleep(50);
            screen = launcher.step("wait:1");
        }
        assertTrue(screen, screen.contains("[com.norveza.reader.NorvezaReaderActivity]") && screen.contains("陆行舟 | 已完结"));
        SettingsMenuJobTest.menu(start);
        launcher.step("click:下载");
        launcher.step("click:观看视频");
        assertNotNull(ReaderStart.await(() -> {
            launcher.step("wait:1");
            DownloadInfo full = DownloadInfoDao.getInstance().getDownloadInfo(uid, "1002", 0, "1002");
            return full != null && full.getDownloadStatus() == 5 ? EpubFileUtils.getBookFilePath(uid, "1002", "2") : null;
        }));
        assertEquals(text, new String(Files.readAllBytes(new File(EpubFileUtils.getBookFilePath(uid, "1002", "2")).toPath()), StandardCharsets.UTF_8));
    }

    /** The first download row of the book on the manager screen. */
    private static AllBookDownloadInfo child(ExpandableListView list, String bookId) {
        for (int g = 0; list.getExpandableListAdapter() != null && g < list.getExpandableListAdapter().getGroupCount(); g++) {
            AllBookDownloadInfo group = (AllBookDownloadInfo) list.getExpandableListAdapter().getGroup(g);
            if (bookId.equals(group.getBookId())) {
                return group.getChildBookDownloadInfoList().get(0);
            }
        }
        return null;
    }

    /** Taps the book's first download row, its group opened first. */
    private static void tap(ExpandableListView list, String bookId) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if (bookId.equals(((AllBookDownloadInfo) list.getExpandableListAdapter().getGroup(g)).getBookId())) {
                list.expandGroup(g);
                shadowOf(Looper.getMainLooper()).idle();
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0));
                list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
                return;
            }
        }
    }
}
