/*
 * Holds one book's entry for the JSON array that BookmarkCheckupRequest.buildCheckupJson builds,
 * which Gson writes using these field names as keys.
 */
package com.norveza.common.bookmark.api;

import java.io.Serializable;

public class reqCheckupBean implements Serializable {

    private static final long serialVersionUID = 1L;

    // 书籍ID
    private String bookId;
    // 已阅读章节 ID
    private String readChapterId;
    /**
     * Per-book checkup value. buildCheckupJson drops any entry where this is empty, before
     * serializing.
     */
    private String checkupParams;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getReadChapterId() {
        return readChapterId;
    }

    public void setReadChapterId(String readChapterId) {
        this.readChapterId = readChapterId;
    }

    public String getCheckupParams() {
        return checkupParams;
    }

    public void setCheckupParams(String checkupParams) {
        this.checkupParams = checkupParams;
    }
}
