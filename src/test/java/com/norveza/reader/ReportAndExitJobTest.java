package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.readsdk.api.Reader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.bookmark.sync.BookmarkSyncManager;
import com.norveza.bookshelf.poplayer.BitmapOperateDialog;
import com.norveza.controller.main.R;
import com.norveza.reader.readback.ReadBackRecommendDialog;
import com.norveza.router.SchemeConfig;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.NorvezaServer;
import server.ServerData;

/**
 * Job "content error report, read-time and progress uploads and exit recommendation", on book 1001, on
 * a signed-in user's shelf, opened from the shelf tab: the more-settings page's 报错 entry sends the
 * chosen error type for the book's current chapter to the server; leaving the reader for that page
 * uploads the time read; back out of the reader, the shelf shows the exit recommendation with the
 * server's other books; the app's next return from the background uploads the reading position. Read on
 * from 第二章 and synced again (the position pushed and pulled back), the book keeps its progress, and its
 * footer reads it when opened from the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportAndExitJobTest {

    @Test
    public void reportReadTimeAndExitRecommendationReachTheServer() throws Exception {
        ReaderStart start = new ReaderStart();
        start.startApp();
        // the home screen's own pop-ups first: the update, then the shelf's operation notice
        start.launcher.step("click:以后再说");
        ServerData data = NorvezaServer.startShared().getData();
        String userId = data.signIn("13800000051", "123456").userId;
        synchronized (data) {
            data.list("shelves", userId).add("b1001");
        }
        start.launcher.step("signin:13800000051");
        start.launcher.step("click:书架");
        for (int i = 0; i < 60 && !(ShadowDialog.getLatestDialog() instanceof BitmapOperateDialog
                && ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
        }
        start.launcher.step("back");
        start.firstOpenFetchesTheFont(ReaderStart.sampleBook());
        String url = SchemeConfig.pageUrlPrefix + "read?biz=" + Uri.encode("{\"bookId\":\"1001\",\"bookName\":\"雾港来信\"}");
        start.openReader(() -> start.launcher.step("url:" + url));
        Reader reader = ReaderStart.reader();
        reader.jumpSpecifiedCatalog(2);
        assertNotNull(ReaderStart.await(reader::getSentenceList));

        SettingsMenuJobTest.menu(start);
        start.launcher.step("click:设置");
        start.launcher.step("click:更多设置");
        start.launcher.step("click:内容报错");
        start.launcher.step("click:乱码错别字");
        start.launcher.step("click:提交");
        JsonArray reports = ReaderStart.await(() -> firstList(data.store("reports")));
        assertNotNull(reports);
        JsonObject report = reports.get(0).getAsJsonObject();
        assertEquals("1001", report.get("bid").getAsString());
        assertEquals("2", report.get("type").getAsString());
        assertEquals("第三章 守灯人", report.get("chapter").getAsString());
        String toast = ReaderStart.await(() -> {
            String text = ((TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(com.norveza.controller.ui.R.id.tvTextToast)).getText().toString();
            return text.equals("提交成功，感谢反馈") ? text : null;
        });
        assertEquals("提交成功，感谢反馈", toast);

        // the reader paused for the settings page: its reading time went up
        JsonArray records = ReaderStart.await(() -> firstList(data.store("readingTime")));
        assertNotNull(records);
        JsonObject record = records.get(0).getAsJsonObject();
        assertEquals("1001", record.get("readObjId").getAsString());
        assertTrue(record.toString(), record.get("readingLen").getAsLong() > 0);

        // back to the reader, its menu closed, then out of it: a book not on the shelf asks first.
        // The menu hides over 600 ms and takes the back key until it has: the clock moves on after each key.
        String screen = ReaderStart.leaveReader(start.launcher);
        screen = start.launcher.step("until:读完这本的人还在读");
        assertTrue(screen, ShadowDialog.getLatestDialog() instanceof ReadBackRecommendDialog
                && screen.contains("第七颗卫星") && screen.contains("青竹剑谱"));
        // its buttons: each book's 开始阅读, and 关闭, which closes it
        assertEquals(screen, 2, screen.split("开始阅读", -1).length - 1);
        // 换一换 asks the server again and binds the books of its answer in new views
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup books = dialog.findViewById(R.id.books_item_ll);
        View shown = books.getChildAt(0);
        start.launcher.step("click:换一换");
        assertNotNull(ReaderStart.await(() -> books.getChildAt(0) != shown ? books : null));
        // 开始阅读 stands in the area the book's view makes its read button, and opens the book
        View read = books.getChildAt(0).findViewById(R.id.btn_read);
        assertEquals(R.id.ll_btn_read, ((View) read.getParent()).getId());
        start.launcher.step("click:开始阅读");
        screen = start.launcher.step("until:第七颗卫星");
        assertTrue(screen, screen.startsWith("[com.norveza.reader.NorvezaReaderActivity]"));
        ReaderStart.leaveReader(start.launcher);
        start.launcher.step("click:关闭");
        assertFalse(dialog.isShowing());

        // back from the background, the shelf's sync uploads the position the book was left at
        start.launcher.step("background:1");
        JsonObject mark = ReaderStart.await(() -> {
            synchronized (data) {
                JsonObject marks = data.store("bookmarks").getAsJsonObject(userId);
                return marks == null ? null : marks.getAsJsonObject("1001_0");
            }
        });
        assertNotNull(mark);
        assertEquals("c3", mark.get("chapterId").getAsString());
        assertEquals("第三章 守灯人", mark.get("chapterName").getAsString());
        // the book opened from 书架 (shown) and read from 第二章 (the catalog's entry), then left; the next sync
        // pushes its position and pulls it back: the progress is kept as read, and the book opened from 书架
        // again reads it in its footer
        start.openReader(() -> start.launcher.step("click:雾港来信"));
        Reader again = ReaderStart.reader();
        assertNotNull(ReaderStart.await(again::getSentenceList));
        SettingsMenuJobTest.menu(start);
        start.launcher.step("click:目录");
        start.launcher.step("click:第二章 七天的雾");
        assertNotNull(ReaderStart.await(() -> again.getReadController().getChapterCache().getMarkInfo().getChapterIndex() == 1
                ? again.getSentenceList() : null));
        ReaderStart.leaveReader(start.launcher);
        float progress = BookMarkInfoManager.getInstance().getBookMarkInfo2("1001", 0).getPercent();
        start.launcher.step("background:1");
        assertNotNull(ReaderStart.await(() -> {
            synchronized (data) {
                JsonObject pushed = data.store("bookmarks").getAsJsonObject(userId).getAsJsonObject("1001_0");
                return pushed.get("chapterId").getAsString().equals("c2") && !BookmarkSyncManager.getInstance().isSyncing() ? pushed : null;
            }
        }));
        assertEquals(progress, BookMarkInfoManager.getInstance().getBookMarkInfo2("1001", 0).getPercent(), 0.01f);
        start.openReader(() -> start.launcher.step("click:雾港来信"));
        assertNotNull(ReaderStart.await(ReaderStart.reader()::getSentenceList));
        assertEquals("33.3%", PageTurnJobTest.progressShown(ActivityStack.getTopActivity().getWindow().getDecorView()));
    }

    private static JsonArray firstList(JsonObject byUser) {
        return byUser.size() == 0 ? null : byUser.entrySet().iterator().next().getValue().getAsJsonArray();
    }
}
