package com.norveza.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.norveza.account2.AccountUtil;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.database.dao.impl.BookMarkInfoDao;
import com.norveza.launch.Launcher;
import com.norveza.router.SchemeConfig;
import com.norveza.user.data.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.NorvezaServer;
import server.ServerData;

/**
 * The shelf's edit mode from the app's start (更多 → 书籍管理): a selected book is deleted, and the
 * shelf and the shelf database agree afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfEditJobTest {

    @Test
    public void editModeDeletesTheSelectedBookFromShelfAndDatabase() throws Exception {
        ServerData data = NorvezaServer.startShared().getData();
        JsonArray shelf = data.list("shelves", data.signIn("13900180001", "123456").userId);
        synchronized (data) {
            shelf.add("b1001");
            shelf.add("b1002");
        }
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说");
        UserRepository.obtain().phoneLogin("13900180001", "123456", resource -> { });
        launcher.step("url:" + SchemeConfig.pageUrlPrefix + "bookshelf");
        launcher.step("until:陆行舟");
        assertNotNull(BookMarkInfoManager.getInstance().getBookMarkInfo2("1001", 0));

        launcher.step("click:更多");
        launcher.step("click:书籍管理");
        launcher.step("click:雾港来信");
        launcher.step("click:删除(1)");
        launcher.step("click:确定");
        // the shelf deletes the book on its own threads, then reloads and says so in a toast
        String screen = launcher.step("wait:0");
        for (int i = 0; i < 50 && !"删除成功".equals(toast()); i++) {
            Thread.sleep(100);
            screen = launcher.step("wait:1");
        }
        assertEquals("删除成功", toast());
        assertFalse(screen, screen.contains("雾港来信"));
        assertTrue(screen, screen.contains("第七颗卫星"));
        // edit mode has ended: its bottom bar (删除, 全选) has gone with it
        assertFalse(screen, screen.contains("删除("));
        // the database no longer holds the book on the shelf (nor does the shelf cache)
        String userId = AccountUtil.getCurrentUserId();
        assertNull(BookMarkInfoDao.getInstance().getBookMarkInfo(userId, "1001", 0, false));
        assertNull(BookMarkInfoManager.getInstance().getBookMarkInfo2("1001", 0));
        assertNotNull(BookMarkInfoDao.getInstance().getBookMarkInfo(userId, "1002", 0, false));
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()
                .findViewById(com.norveza.controller.ui.R.id.tvTextToast)).getText().toString();
    }
}
