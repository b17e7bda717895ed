/*
 * Minimal AggregateBinder: bindBook keeps only the latest BookInfo2, replacing any earlier one,
 * and onDestroy has an empty body.
 */
package com.norveza.y4.aggregate;

import com.norveza.android.reader.book.BookInfo2;

public class DefaultAggregateBinder implements AggregateBinder {

    private BookInfo2 bookInfo;

    @Override
    public void bindBook(BookInfo2 bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public void onDestroy() {

    }
}
