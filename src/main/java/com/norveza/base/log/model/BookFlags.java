/*
 * Holds per-book on/off settings keyed by a book id. Each flag is stored as a boolean but read
 * back as an int, 1 for true and 0 for false.
 */
package com.norveza.base.log.model;

public class BookFlags {

    private String bookId;
    private boolean voice;
    private boolean download;
    private boolean comment;
    private boolean share;
    private boolean reward;

    public BookFlags() {
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * The flag getters all use the same mapping, so a flag that was never set stays false and
     * reads as 0.
     */
    public int getVoiceFlag() {
        return voice ? 1 : 0;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public int getDownloadFlag() {
        return download ? 1 : 0;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public int getCommentFlag() {
        return comment ? 1 : 0;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public int getShareFlag() {
        return share ? 1 : 0;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }
}
