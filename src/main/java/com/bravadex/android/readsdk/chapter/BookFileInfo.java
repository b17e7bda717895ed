/*
 * Carries a book file's path and its size as an int; ChapterManager.openBook reads both to set up
 * the chapter cache.
 */
package com.bravadex.android.readsdk.chapter;

public class BookFileInfo {

    private String filePath;

    private int fileSize;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
