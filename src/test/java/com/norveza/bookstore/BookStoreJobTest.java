package com.norveza.bookstore;

import static org.junit.Assert.assertTrue;

import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bookstore tab from the app's start: its tabs, and the feed the server returns for the native tab. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreJobTest {

    @Test
    public void homeOpensOnTheBookstoreWithItsTabsAndTheServersBooks() {
        String screen = new Launcher().run(null, "click:同意;allow;wait:2");
        assertTrue(screen, screen.contains("[com.norveza.home.MainActivity]"));
        assertTrue(screen, screen.contains("精选") && screen.contains("男生") && screen.contains("女生"));
        assertTrue(screen, screen.contains("雾港来信") && screen.contains("第七颗卫星"));
    }
}
