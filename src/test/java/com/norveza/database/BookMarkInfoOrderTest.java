package com.norveza.database;

import static org.junit.Assert.assertEquals;

import com.norveza.database.model.BookMarkInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Read history and the shelf's sync list sort books newest update first, as the shelf DAO reads them. */
public class BookMarkInfoOrderTest {

    private static BookMarkInfo book(String id, long updateTime) {
        BookMarkInfo info = new BookMarkInfo();
        info.setBookId(id);
        info.setUpdateTime(updateTime);
        return info;
    }

    @Test
    public void sortPutsLatestUpdateFirstAndKeepsTiesInPlace() {
        List<BookMarkInfo> list = new ArrayList<>();
        list.add(book("old", 1000L));
        list.add(book("new", 3000L));
        list.add(book("tieA", 2000L));
        list.add(book("tieB", 2000L));
        Collections.sort(list);
        assertEquals("new", list.get(0).getBookId());
        assertEquals("tieA", list.get(1).getBookId());
        assertEquals("tieB", list.get(2).getBookId());
        assertEquals("old", list.get(3).getBookId());
    }
}
