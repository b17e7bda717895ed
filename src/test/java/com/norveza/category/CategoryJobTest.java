package com.norveza.category;

import static org.junit.Assert.assertTrue;

import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The category tab from the app's start: its tabs, the rank lists and a rank's books from the server;
 * the categories rank opens a category's page, whose filter chooses another category's books.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobTest {

    @Test
    public void categoryTabShowsItsTabsRanksAndBooks() {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;wait:2");
        launcher.step("click:以后再说");
        launcher.step("click:分类");
        String screen = launcher.step("until:雾港来信");
        assertTrue(screen, screen.contains("男生") && screen.contains("女生"));
        assertTrue(screen, screen.contains("字数榜") && screen.contains("章节榜"));
        launcher.step("click:分类");
        launcher.step("until:科幻");
        launcher.step("click:科幻");
        screen = launcher.step("until:第七颗卫星");
        assertTrue(screen, screen.contains("[com.norveza.category.CategoryTabActivity]"));
        // the page's filter lists every category; choosing another loads its books in place
        assertTrue(screen, screen.contains("悬疑") && screen.contains("武侠") && !screen.contains("青竹剑谱"));
        launcher.step("click:武侠");
        screen = launcher.step("until:青竹剑谱");
        assertTrue(screen, screen.contains("青竹剑谱") && !screen.contains("第七颗卫星"));
    }
}
