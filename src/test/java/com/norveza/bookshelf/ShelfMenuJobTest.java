package com.norveza.bookshelf;

import static org.junit.Assert.assertTrue;

import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shelf's action-bar entries from the app's start: search opens its home page with the
 * server's hot words and recommended books; reading history opens on its two tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfMenuJobTest {

    @Test
    public void searchAndReadHistoryOpenFromTheShelf() {
        // one start: the home screen shows the server's update dialog once a process
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说;click:书架");
        launcher.step("click:搜索");
        String screen = launcher.step("wait:2");
        assertTrue(screen, screen.contains("[com.norveza.search.SearchActivity]"));
        // hot words, then each recommended book with its category
        assertTrue(screen, screen.contains("青竹剑谱") && screen.contains("武侠") && screen.contains("科幻"));

        screen = launcher.step("back");
        assertTrue(screen, screen.startsWith("[com.norveza.home.MainActivity]"));
        launcher.step("click:阅读记录");
        screen = launcher.step("wait:2");
        assertTrue(screen, screen.contains("[com.norveza.bookshelf.readhistory.ReadHistoryActivity]"));
        assertTrue(screen, screen.contains("浏览历史") && screen.contains("书架历史"));
    }
}
