package com.norveza.bookshelf.readhistory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.norveza.android.app.ActionBarBaseActivity;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.launch.Launcher;
import com.norveza.reader.ReaderStart;
import com.norveza.router.SchemeConfig;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.download.FontDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import server.NorvezaServer;
import server.ServerData;

/**
 * Reading history from the app's start ("readhistory" route): the books read in the reader list,
 * one row each, both on the screen; one goes to the shelf, one is deleted and stays gone when the
 * history opens again; the shelf records tab lists the user's server shelf, each book with the day it
 * was put there.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadHistoryJobTest {

    @Test
    public void booksReadListAndOneIsAddedToTheShelfAndOneDeleted() throws Exception {
        ServerData data = NorvezaServer.startShared().getData();
        synchronized (data) {
            data.list("shelves", data.signIn("13900190001", "123456").userId).add("b1001");
        }
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说;signin:13900190001");
        // the host has no system fonts: the reader's first open ends in its font error and fetches the font
        launcher.step("url:" + SchemeConfig.pageUrlPrefix + "bookshelf");
        launcher.step("until:沈清禾");
        launcher.step("click:雾港来信");
        launcher.step("allow");
        File font = new File(FontDownloader.fontDir, "noto_sans_hans_demi_light.otf");
        long size = new File("stubs/server/data/files/fonts/noto_sans_hans_demi_light.otf").length();
        for (int i = 0; i < 100 && font.length() != size; i++) {
            Thread.sleep(100);
            launcher.step("wait:1");
        }
        // two books read and left
        for (String[] book : new String[][] {{"1002", "第七颗卫星"}, {"1003", "青竹剑谱"}}) {
            launcher.step("url:" + SchemeConfig.pageUrlPrefix + "read?biz="
                    + Uri.encode("{\"bookId\":\"" + book[0] + "\",\"bookName\":\"" + book[1] + "\"}"));
            launcher.step("wait:2");
            // out of the reader: its menu closes, then a book not on the shelf asks first
            ReaderStart.leaveReader(launcher);
        }

        launcher.step("url:" + SchemeConfig.pageUrlPrefix + "readhistory");
        // the last book read comes first; the rows are list rows, both on the screen at once
        String screen = launcher.step("until:青竹剑谱");
        assertTrue(screen, screen.contains("浏览时间：今天") && screen.contains("加入书架"));
        View first = row("青竹剑谱");
        View second = row("第七颗卫星");
        RecyclerView list = (RecyclerView) first.getParent();
        assertTrue(screen, second != null && second.getParent() == list && second.getBottom() <= list.getHeight());
        screen = launcher.step("click:加入书架");
        assertTrue(screen, screen.contains("打开"));
        assertNotNull(BookMarkInfoManager.getInstance().getBookMarkInfo2("1003", 0));

        // 管理, the action bar's menu item (drawn, no text view for click:): a finger on it, edit mode
        Launcher.tap(((ActionBarBaseActivity) ActivityStack.getTopActivity()).getBdActionBar().getMenuItemAt(0).getView());
        launcher.step("click:青竹剑谱");
        launcher.step("click:删除(1)");
        screen = launcher.step("click:确定");
        assertFalse(screen, screen.contains("青竹剑谱"));
        assertTrue(screen, screen.contains("第七颗卫星"));
        // the history opened again: the deleted row stays gone
        launcher.step("back");
        launcher.step("url:" + SchemeConfig.pageUrlPrefix + "readhistory");
        screen = launcher.step("until:第七颗卫星");
        assertFalse(screen, screen.contains("青竹剑谱"));

        // the shelf records: the user's server shelf, each book with the day it was put there
        launcher.step("click:书架历史");
        screen = launcher.step("until:沈清禾");
        assertTrue(screen, screen.contains("雾港来信") && screen.contains("加入书架时间：今天") && screen.contains("打开"));
        // another device takes the books off the shelf: pulled down and let go, the records list empties
        synchronized (data) {
            JsonArray records = data.list("shelves", data.signIn("13900190001", "123456").userId);
            while (records.size() > 0) {
                records.remove(0);
            }
        }
        View pull = row("加入书架时间：今天");
        while (!(pull instanceof PullToRefreshBase)) {
            pull = (View) pull.getParent();
        }
        ((PullToRefreshBase<?>) pull).scrollHeaderBack(false, 0);
        screen = launcher.step("until:书架还没有书");
        assertTrue(screen, screen.contains("书架还没有书") && !screen.contains("加入书架时间"));
    }

    /** The history list's row that shows TEXT, or null when none is laid out. */
    private static View row(String text) {
        ArrayList<View> found = new ArrayList<>();
        ActivityStack.getTopActivity().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.isEmpty() ? null : found.get(0);
        while (row != null && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
