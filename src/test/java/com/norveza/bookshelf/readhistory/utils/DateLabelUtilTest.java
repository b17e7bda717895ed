package com.norveza.bookshelf.readhistory.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The read history labels its entries' dates: today, yesterday and the day before by name, others as dates. */
public class DateLabelUtilTest {

    @Test
    public void recentDaysGetNamesOlderDatesStay() {
        long day = 24L * 60 * 60 * 1000;
        String format = "yyyy-MM-dd";
        assertEquals("今天", DateLabelUtil.getDateLabel(DateLabelUtil.formatDate(DateLabelUtil.now(), format)));
        assertEquals("昨天", DateLabelUtil.getDateLabel(DateLabelUtil.formatDate(DateLabelUtil.now() - day, format)));
        assertEquals("前天", DateLabelUtil.getDateLabel(DateLabelUtil.formatDate(DateLabelUtil.now() - 2 * day, format)));
        String older = DateLabelUtil.formatDate(DateLabelUtil.now() - 10 * day, format);
        assertEquals(older, DateLabelUtil.getDateLabel(older));
    }
}
