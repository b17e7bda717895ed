/*
 * Declares two calls on a binder: bindBook hands it a BookInfo2, and onDestroy ends its use.
 */
package com.norveza.y4.aggregate;

import com.norveza.android.reader.book.BookInfo2;

public interface AggregateBinder {
    void bindBook(BookInfo2 bookInfo);

    void onDestroy();
}
