package com.norveza.bookshelf.readhistory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norveza.account2.AccountUtil;
import com.norveza.android.app.ActionBarBaseActivity;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.readhistory.utils.ReadHistoryManager;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.user.data.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.NorvezaServer;
import server.ServerData;

/**
 * Reading history from the app's start ("readhistory" route): the books read on this device list,
 * one goes to the shelf, one is deleted; the shelf records tab lists the user's server shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadHistoryJobTest {

    @Test
    public void bothTabsListAndABookIsAddedToTheShelfAndOneDeleted() throws Exception {
        ServerData data = NorvezaServer.startShared().getData();
        String userId = data.signIn("13900190001", "123456").userId;
        synchronized (data) {
            data.list("shelves", userId).add("b1002");
        }
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;wait:2;until:以后再说;click:以后再说");
        UserRepository.obtain().phoneLogin("13900190001", "123456", resource -> { });
        launcher.step("wait:2");
        // two books the reader saved to the history as it closed them
        ReadHistoryManager.getInstance().saveHistory(read("1001", "雾港来信", "沈清禾"));
        ReadHistoryManager.getInstance().saveHistory(read("1003", "青竹剑谱", "顾南山"));

        launcher.step("url:shuqilite://page=readhistory");
        String screen = launcher.step("until:青竹剑谱");
        assertTrue(screen, screen.contains("雾港来信") && screen.contains("加入书架"));

        launcher.step("click:加入书架");
        assertNotNull(BookMarkInfoManager.getInstance().getBookMarkInfo2("1003", 0));

        // 管理, the action bar's menu item (drawn, no text view): edit mode
        ((ActionBarBaseActivity) ActivityStack.getTopActivity()).getBdActionBar().getMenuItemAt(0).getView().performClick();
        launcher.step("click:雾港来信");
        launcher.step("click:删除(1)");
        screen = launcher.step("click:确定");
        assertFalse(screen, screen.contains("雾港来信"));
        assertTrue(screen, screen.contains("青竹剑谱"));

        launcher.step("click:书架历史");
        screen = launcher.step("until:第七颗卫星");
        assertTrue(screen, screen.contains("第七颗卫星"));
    }

    private static BookMarkInfo read(String bookId, String name, String author) {
        BookMarkInfo book = new BookMarkInfo();
        book.setBookId(bookId);
        book.setBookName(name);
        book.setAuthor(author);
        book.setBookClass("小说");
        book.setBookType(9);
        book.setUserId(AccountUtil.getCurrentUserId());
        return book;
    }
}
