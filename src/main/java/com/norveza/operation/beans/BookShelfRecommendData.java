/*
 * A Serializable holder of a recommendation id and a list of BookShelfRecommendItem entries; the
 * list stays null until set.
 */
package com.norveza.operation.beans;

import java.io.Serializable;
import java.util.List;

public class BookShelfRecommendData implements Serializable {
    /**
     * A fixed value keeps stored serialized forms readable for as long as it stays unchanged.
     */
    private static final long serialVersionUID = -6369724563788889775L;

    private String rid;//推荐id
    private List<BookShelfRecommendItem> bookList;

    public BookShelfRecommendData() {

    }

    public String getRid() {
        return rid;
    }

    public List<BookShelfRecommendItem> getBookList() {
        return bookList;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setBookList(List<BookShelfRecommendItem> bookList) {
        this.bookList = bookList;
    }
}
