package com.norveza.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norveza.browser.TabInfo;
import com.norveza.support.global.app.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The bookstore's tabs come from its preset asset when no operation config gives them. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreTabsTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void presetAssetGivesTheNativeTabsWithTheFirstChecked() {
        List<TabInfo> tabs = BookStoreTabUtils.parseTabInfoList(
                BookStoreTabUtils.readAssetText("preset/bookstore/tabsinfo.json"));
        assertEquals(3, tabs.size());
        assertEquals("精选", tabs.get(0).getName());
        assertEquals("page_bookstore_selected", tabs.get(0).getKey());
        assertTrue(tabs.get(0).isDefaultSelected());
        assertFalse(tabs.get(1).isDefaultSelected());
        assertEquals("page_bookstore_girl", tabs.get(2).getUtPageName());
    }

    @Test
    public void tabsWithoutATitleOrATargetAreDroppedAndOnlyTheFirstCheckedCounts() {
        List<TabInfo> tabs = BookStoreTabUtils.parseTabInfoList("["
                + "{\"title\": \"\", \"page\": \"p0\", \"defaultCheck\": true},"
                + "{\"title\": \"空\"},"
                + "{\"title\": \"网页\", \"url\": \"http://127.0.0.1/rank\", \"defaultCheck\": true},"
                + "{\"title\": \"男生\", \"page\": \"p1\", \"defaultCheck\": true}]");
        assertEquals(2, tabs.size());
        assertEquals("http://127.0.0.1/rank", tabs.get(0).getUrl());
        assertTrue(tabs.get(0).isDefaultSelected());
        assertFalse(tabs.get(1).isDefaultSelected());
    }
}
