/*
 * Holds a flag for whether a chapter download is pending, together with that chapter's id; both
 * are plain fields set and read with no checks.
 */
package com.norveza.android.reader.content;

public class PendingDownloadState {
    private boolean pendingDownload;
    private String chapterId;

    public void setPendingDownload(boolean pending) {
        pendingDownload = pending;
    }

    public boolean isPendingDownload() {
        return pendingDownload;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterId() {
        return chapterId;
    }
}
