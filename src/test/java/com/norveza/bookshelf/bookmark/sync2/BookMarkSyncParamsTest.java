package com.norveza.bookshelf.bookmark.sync2;

import static org.junit.Assert.assertEquals;

import com.bravadex.android.utils.AppContextHolder;
import com.norveza.database.model.BookMarkInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/** The shelf sync sends shelf additions and removals as actions, and every time in seconds. */
@RunWith(RobolectricTestRunner.class)
public class BookMarkSyncParamsTest {

    private static BookMarkInfo mark(String bookId, int changeType, long addTime, long updateTime) {
        BookMarkInfo info = new BookMarkInfo();
        info.setBookId(bookId);
        info.setChangeType(changeType);
        info.setAddTime(addTime);
        info.setUpdateTime(updateTime);
        info.setPercent(0.5f);
        return info;
    }

    @Before
    public void setUp() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void shelfChangesBecomeActionsAndReadingOnlyChangesStayBookmarks() throws Exception {
        BookMarkInfo added = mark("1001", 1, 1700000000123L, 1700000100L);
        BookMarkInfo removed = mark("1002", 3, 1600000000L, 1700000200L);
        BookMarkInfo read = mark("1003", 2, 1600000000L, 1700000300L);
        Map<String, String> params = BookMarkSyncParams.buildSyncParams(RuntimeEnvironment.getApplication(),
                "10001", "1", Arrays.asList(added, removed, read), null).getParams();

        JSONArray shelf = new JSONArray(params.get("commitBookshelf"));
        assertEquals(2, shelf.length());
        JSONObject add = shelf.getJSONObject(0);
        assertEquals("1001", add.getString("bookId"));
        assertEquals(1, add.getInt("action"));
        assertEquals("1700000000", add.getString("lastUpdate"));
        JSONObject remove = shelf.getJSONObject(1);
        assertEquals(2, remove.getInt("action"));
        assertEquals("1700000200", remove.getString("lastUpdate"));

        JSONArray marks = new JSONArray(params.get("commitBookmark"));
        assertEquals(3, marks.length());
        assertEquals("5000", marks.getJSONObject(2).getString("percent"));
        assertEquals("[]", params.get("pullShelfBookMark"));
        assertEquals("10001", params.get("userId"));
    }
}
