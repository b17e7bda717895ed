/*
 * Top-level holder pairing the sign card section with the book card section. Both fields start as
 * new empty instances, so the getters return non-null unless a setter was given null, which
 * HeadOpCardManager checks for before merging.
 */
package com.norveza.bookshelf.biz.bean.headcard;

public class HeadCardRootBean {
    private LiteNewShelfCardSign LiteNewShelfCardSign = new LiteNewShelfCardSign();
    private LiteNewShelfCardBook LiteNewShelfCardBook = new LiteNewShelfCardBook();

    public void setLiteNewShelfCardSign(LiteNewShelfCardSign LiteNewShelfCardSign) {
        this.LiteNewShelfCardSign = LiteNewShelfCardSign;
    }

    public LiteNewShelfCardSign getLiteNewShelfCardSign() {
        return this.LiteNewShelfCardSign;
    }

    public void setLiteNewShelfCardBook(LiteNewShelfCardBook LiteNewShelfCardBook) {
        this.LiteNewShelfCardBook = LiteNewShelfCardBook;
    }

    public LiteNewShelfCardBook getLiteNewShelfCardBook() {
        return this.LiteNewShelfCardBook;
    }

}
