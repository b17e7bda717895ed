package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.google.gson.JsonArray;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.operation.beans.ReaderOperateData;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.router.SchemeConfig;
import com.norveza.service.CheckMarksUpdateJobService;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.user.data.UserRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import server.NorvezaServer;
import server.ServerData;

/**
 * The shelf update check job, for a signed-in user who has read a shelf book: once the book gets a
 * new chapter on the server, the job (the app exited, two hours on, in the evening) marks
 * the book updated and shows the update notification. On the way, the reader's operation resources
 * (Opera) reach its presenter.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfUpdateCheckJobTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void updatedShelfBookIsMarkedAndNotified() throws Exception {
        ServerData data = NorvezaServer.startShared().getData();
        String phone = "13800000031";
        JsonArray shelf = data.list("shelves", data.signIn(phone, "1234").userId);
        synchronized (data) {
            shelf.add("b1001");
        }
        ReaderStart start = new ReaderStart();
        start.startApp();
        UserRepository.obtain().phoneLogin(phone, "1234", resource -> { });
        assertNotNull(ReaderStart.await(() -> BookMarkInfoManager.getInstance().getBookMarkInfo2("1001", 0)));
        start.launcher.step("click:以后再说");
        start.firstOpenFetchesTheFont(ReaderStart.sampleBook());
        String url = SchemeConfig.pageUrlPrefix + "read?biz=" + Uri.encode("{\"bookId\":\"1001\",\"bookName\":\"雾港来信\"}");
        start.openReader(() -> start.launcher.step("url:" + url));
        // the reader's operation resources (Opera) reach its presenter: the server's footer text
        ReaderOperateData footer = ReaderStart.await(ReaderOperationPresenter.INSTANCE::getReaderBottomTxt);
        assertEquals(List.of("书架上的书有新章节时，会在这里告诉你"), footer.getList());
        // the reader keeps the progress, with the catalog's version, when it leaves the screen
        start.launcher.step("background:1");
        assertTrue(!BookMarkInfoManager.getInstance().getBookMarkInfo2("1001", 0).getCheckupParams().isEmpty());

        ServerData.Chapter added = new ServerData.Chapter();
        added.id = "1001-new";
        added.title = "新的一章";
        added.free = true;
        synchronized (data) {
            data.book("1001").chapters.add(added);
        }
        // the user leaves the reader and exits the app; two hours on, at 19:00, the job runs
        ActivityStack.getTopActivity().finish();
        // home shows its pop-up (the operation notice) when it comes back: back closes it, then asks to exit
        String home = start.launcher.step("wait:1");
        for (int i = 0; i < 10 && !home.contains("退出"); i++) {
            home = start.launcher.step("back");
        }
        assertTrue(start.launcher.step("click:退出").contains("no activity"));
        SharedPrefsUtils.putLong("config", "lastUpdateBookMarkTime", System.currentTimeMillis() - 2 * 3600000L - 60000L);
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((19 - utcHour) * 3600000, "evening"));
        Robolectric.buildService(CheckMarksUpdateJobService.class).create().get().onStartJob(null);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = ReaderStart.await(() -> shadowOf(nm).getNotification(20006));
        assertNotNull(notification);
        assertTrue(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)),
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("雾港来信"));
        BookMarkInfo mark = BookMarkInfoManager.getInstance().getBookMarkInfo2("1001", 0);
        assertEquals(1, mark.getUpdateFlag());
    }
}
