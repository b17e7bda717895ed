package com.norveza.feed.container.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed module: the server sends its books in one list; the page shows one feed item a book.
 */
public class LiteBookshopFeed {
    private String displayTemplate;
    private Books book;
    private List<Books> books;

    public Books getBook() {
        return book;
    }

    public List<Books> getBooks() {
        return books;
    }

    /**
     * One feed a book of the list, in its order; null when the list is missing.
     */
    public List<LiteBookshopFeed> covertFeedList() {
        if (books == null) {
            return null;
        }
        List<LiteBookshopFeed> list = new ArrayList<>();
        for (Books item : books) {
            LiteBookshopFeed feed = new LiteBookshopFeed();
            feed.displayTemplate = displayTemplate;
            feed.book = item;
            list.add(feed);
        }
        return list;
    }
}
