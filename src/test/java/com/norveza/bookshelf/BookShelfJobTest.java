package com.norveza.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.norveza.bookshelf.container.pullrefresh.PullToRefreshBookShelfView;
import com.norveza.browser.BrowserActivity;
import com.norveza.launch.Launcher;
import com.norveza.router.SchemeConfig;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.user.data.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import server.NorvezaServer;
import server.ServerData;

/**
 * The bookshelf tab from the app's start (its app URL, as the bottom tab opens it): a signed-in
 * user's shelf comes from the server and shows; pulling to refresh brings a book added on the server,
 * drops one that another device took off the shelf, and marks a book with a new chapter as updated.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfJobTest {

    private static int users;

    @Test
    public void shelfShowsTheUsersBooksAndPullToRefreshSyncsThem() throws Exception {
        ServerData data = NorvezaServer.startShared().getData();
        String phone = String.format("1390017%04d", ++users);
        String userId = data.signIn(phone, "123456").userId;
        JsonArray shelf = data.list("shelves", userId);
        synchronized (data) {
            shelf.add("b1001");
        }
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow");
        UserRepository.obtain().phoneLogin(phone, "123456", resource -> { });
        launcher.step("url:" + SchemeConfig.pageUrlPrefix + "bookshelf");
        String screen = launcher.step("wait:2");
        // the shelf's item shows the author; the head card above it shows a book not on the shelf
        assertTrue(screen, screen.contains("雾港来信") && screen.contains("沈清禾"));
        assertFalse(screen, screen.contains("陆行舟"));
        // the head card's sign button reads its words, no tags
        assertTrue(screen, screen.contains("首次签到") && !screen.contains("<em>"));

        synchronized (data) {
            shelf.add("b1002");
        }
        PullToRefreshBookShelfView pull = find(ActivityStack.getTopActivity().getWindow().getDecorView());
        pull.scrollHeaderBack(false, 0);
        launcher.step("until:陆行舟");
        screen = refreshed(launcher); // the pull header closes
        assertTrue(screen, screen.contains("第七颗卫星") && screen.contains("陆行舟"));

        // another device takes the first book off the shelf (a second later than this sync); the next pull drops it
        Thread.sleep(1100);
        String removal = URLEncoder.encode("[{\"bookId\":\"1001\",\"readType\":0,\"action\":2}]", "UTF-8");
        new URL(NorvezaServer.startShared().getUrl() + "/jsan/sqliteapi/bff/api/v1/shelf/sync?userId=" + userId
                + "&commitBookshelf=" + removal).openStream().close();
        find(ActivityStack.getTopActivity().getWindow().getDecorView()).scrollHeaderBack(false, 0);
        // the shelf's rows show the author (the head card above them may now offer the removed book)
        for (int i = 0; i < 50 && screen.contains("沈清禾"); i++) { // the sync answers on a worker thread
            Thread.sleep(100);
            screen = launcher.step("wait:1");
        }
        assertTrue(screen, screen.contains("陆行舟") && !screen.contains("沈清禾"));
        // this pull's update check has answered (a pull while one runs is dropped)
        refreshed(launcher);

        // a new chapter of the book on the shelf comes out: the next pull's checkup marks it updated
        ServerData.Chapter chapter = new ServerData.Chapter();
        chapter.id = "c99";
        chapter.title = "番外";
        synchronized (data) {
            data.book("b1002").chapters.add(chapter);
        }
        // (a pull while another update check runs, such as the one the sign-in starts after its shelf sync,
        // is answered "running" and checks nothing: the user pulls again once the header has closed)
        for (int i = 0; i < 5 && !screen.contains("陆行舟\n更新"); i++) { // the row's mark (the update dialog says 立即更新)
            find(ActivityStack.getTopActivity().getWindow().getDecorView()).scrollHeaderBack(false, 0);
            screen = refreshed(launcher);
        }
        assertTrue(screen, screen.contains("陆行舟\n更新"));

        // a finger on the head card's sign card opens the route the server's card gives: the welfare centre's page
        screen = launcher.step("click:每日签到");
        assertTrue(screen, screen.contains("[com.norveza.browser.BrowserActivity]") && screen.contains("福利中心"));
        // the page is the stand-in's, and it answers
        String address = ((BrowserActivity) ActivityStack.getTopActivity()).getCurrentUrl();
        assertTrue(address, address.startsWith(NorvezaServer.startShared().getUrl() + "/"));
        assertEquals(200, ((HttpURLConnection) new URL(address).openConnection()).getResponseCode());
    }

    /** Moves the clock on until the shelf's pull header has closed, as it does when the pull's update check answers. */
    private static String refreshed(Launcher launcher) throws InterruptedException {
        String screen = launcher.step("wait:1");
        for (int i = 0; i < 100 && !find(ActivityStack.getTopActivity().getWindow().getDecorView()).isHeaderReset(); i++) {
            Thread.sleep(200); // the check answers on a worker thread
            screen = launcher.step("wait:1");
        }
        assertTrue(screen, find(ActivityStack.getTopActivity().getWindow().getDecorView()).isHeaderReset());
        return screen;
    }

    private static PullToRefreshBookShelfView find(View view) {
        if (view instanceof PullToRefreshBookShelfView && view.isShown()) {
            return (PullToRefreshBookShelfView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PullToRefreshBookShelfView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
