package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.norveza.account2.AccountUtil;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The auto-buy list after the program's start, opened by its Intent (nothing in the first commit
 * starts it): the books the user buys on automatically (stored as a buy with auto-buy on leaves
 * them) are listed, an audio book with its suffix; choosing one and cancelling turns its auto-buy
 * off, and it leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CancleBuyJobTest {

    @Test
    public void cancellingAutoBuyTakesTheBookOffTheList() {
        Application context = RuntimeEnvironment.getApplication();
        Launcher app = new Launcher();
        app.run(null, "click:同意;allow;allow");
        String userId = AccountUtil.getCurrentUserId();
        autoBuy(userId, "1001", "雾港来信", "1");
        autoBuy(userId, "1002", "夜航船", "777");

        context.startActivity(new Intent(context, CancleBuyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        String screen = app.step("wait:1");
        assertTrue(screen, screen.contains("雾港来信") && screen.contains("夜航船（听书）"));

        app.step("click:雾港来信");
        screen = app.step("click:取消自动购买(1)");
        assertTrue(screen, !screen.contains("雾港来信") && screen.contains("夜航船（听书）"));
        List<BookInfoBean> left = BookInfoProvider.getInstance().getAllAutoBuyBook(userId, false);
        assertEquals(1, left.size());
        assertEquals("1002", left.get(0).getBookId());
    }

    private static void autoBuy(String userId, String bookId, String name, String bookClass) {
        BookInfoBean book = new BookInfoBean();
        book.setUserId(userId);
        book.setBookId(bookId);
        book.setSourceId("");
        book.setSourceType(1);
        book.setBookName(name);
        book.setBookClass(bookClass);
        book.setBookAutoBuyState(1);
        BookInfoProvider.getInstance().saveOrUpdateBookInfo(book);
    }
}
