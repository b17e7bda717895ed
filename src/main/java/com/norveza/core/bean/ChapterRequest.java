/*
 * Bundles what is needed to request one chapter: an Android Context, the user, book, source and
 * chapter ids, a download permission flag, an update type and a check-up string, all fixed by the
 * constructor. Progress data and the cached and retry flags are set afterwards through setters;
 * cached and retryRequest start false.
 */
package com.norveza.core.bean;

import android.content.Context;

import com.norveza.android.reader.bean.BookProgressData;

public class ChapterRequest {

    private Context context;

    private String uid;

    private String bookId;

    private String sourceId;

    private String chapterId;

    private BookProgressData progressData;

    private boolean cached;

    private boolean retryRequest;

    private boolean allowDownload;

    private int updateType;

    private String checkupParams;

    /**
     * Stores every argument as given with no null or empty checks; none of these values can be
     * changed after construction.
     */
    public ChapterRequest(Context context, String uid, String bookId, String sourceId, String chapterId, boolean allowDownload, int updateType, String checkupParams) {
        this.context = context;
        this.uid = uid;
        this.bookId = bookId;
        this.sourceId = sourceId;
        this.chapterId = chapterId;
        this.allowDownload = allowDownload;
        this.updateType = updateType;
        this.checkupParams = checkupParams;
    }

    public void setProgressData(BookProgressData data) {
        this.progressData = data;
    }

    public Context getContext() {
        return context;
    }

    public String getUid() {
        return uid;
    }

    public String getBookId() {
        return bookId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public boolean isAllowDownload() {
        return allowDownload;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean isRetryRequest() {
        return retryRequest;
    }

    public void setRetryRequest(boolean retryRequest) {
        this.retryRequest = retryRequest;
    }
}
