package com.bravadex.android.readsdk.bean;

/**
 * No setter or constructor takes values, so every getter returns null unless the fields are
 * assigned by other means.
 */
public class BookMetadata {
    private String title;
    private String author;
    private String publisher;
    /**
     * Held as a plain string; no date parsing or format is applied here.
     */
    private String pubTime;
    private String translator;
    private String isbn;
    private String copyRightNotice;
    private String extra;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTranslator() {
        return translator;
    }

    public String getPubTime() {
        return pubTime;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getCopyRightNotice() {
        return copyRightNotice;
    }

    public String getExtra() {
        return extra;
    }
}
