/*
 * Describes one chapter by id with two boolean states, read-finished and auto-buy, which are read
 * back only as ints where true becomes 1 and false 0.
 */
package com.norveza.base.log.model;

public class ChapterRecord {

    private String chapterId;
    private boolean readFinished;
    private boolean autoBuy;

    public ChapterRecord() {
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setReadFinished(boolean readFinished) {
        this.readFinished = readFinished;
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    /**
     * Both states default to false, so this reads 0 until the setter is called with true.
     */
    public int getReadFinishedValue() {
        return readFinished ? 1 : 0;
    }

    public int getAutoBuyValue() {
        return autoBuy ? 1 : 0;
    }
}
