/*
 * Carries one chapter download request: the user and book, the download type, the chapters to
 * fetch, and optional speaker, grouping, range and per-chapter state data. isParamsValid checks
 * the required part, and DownloadUtils.buildKey turns user, book, type, range and speaker into a
 * task key. It is the argument type of DownloadTaskHandler.startDownload and of both
 * DownloadCallback methods.
 */
package com.norveza.y4.d.download;

import android.text.TextUtils;

import com.bravadex.android.downloads.api.DownloadState;

import java.util.List;
import java.util.Map;

/**
 * 下载任务参数
 */
public class ChapterDownloadParams {
    /*--------------------必选参数-----------------------*/

    private String userId;
    /**
     * Required by isParamsValid and part of the task key.
     */
    private String bookId;
    private String bookName;
    /**
     * Required; "1" makes buildKey include the start and end chapter IDs in the key, while other
     * values such as "1001" leave them out.
     */
    private String downloadType;
    /*章节集合*/
    private List<ChapterDownloadItem> chapterDownloadInfoList;

    /*--------------------可选参数-----------------------*/
    private boolean monitorSumProgress = true;
    /**
     * Starts empty rather than null; a non-empty value is appended to the task key, so two
     * requests that differ only by speaker get different keys.
     */
    private String speaker = "";

    /*章节下载状态集合*/
    private Map<String, DownloadState> chapterDownloadStateMap;
    private String detail;
    /*分组的id*/
    private String groupId;
    /*组的总体大小*/
    private long groupTotalSize;
    private String groupType;
    /*下载的起始章节id*/
    private String startChapterId;
    /*下载的结束章节id*/
    private String endChapterId;


    /**
     * Optional; when empty and the type is "1", buildKey uses the first item of the chapter list
     * instead.
     */
    public String getStartChapterId() {
        return startChapterId;
    }

    public void setStartChapterId(String startChapterId) {
        this.startChapterId = startChapterId;
    }

    /**
     * Under the same condition, buildKey falls back to the last item of the chapter list.
     */
    public String getEndChapterId() {
        return endChapterId;
    }

    public void setEndChapterId(String endChapterId) {
        this.endChapterId = endChapterId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Map<String, DownloadState> getChapterDownloadStateMap() {
        return chapterDownloadStateMap;
    }

    public void setChapterDownloadStateMap(Map<String, DownloadState> chapterDownloadStateMap) {
        this.chapterDownloadStateMap = chapterDownloadStateMap;
    }

    /**
     * Checked together with groupId by DownloadUtils.isValidGroup, which requires a non-empty ID
     * and a size above 0.
     */
    public long getGroupTotalSize() {
        return groupTotalSize;
    }

    public void setGroupTotalSize(long groupTotalSize) {
        this.groupTotalSize = groupTotalSize;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Never returns null: a null set through setSpeaker reads back as an empty string.
     */
    public String getSpeaker() {
        if (speaker == null) return "";
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    /**
     * All four must hold: non-empty book, user and download type, and a non-null, non-empty
     * chapter list, which is what lets buildKey read its first and last items.
     */
    public boolean isParamsValid() {
        return !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(downloadType) && chapterDownloadInfoList != null && !chapterDownloadInfoList.isEmpty();
    }

    public List<ChapterDownloadItem> getChapterDownloadInfoList() {
        return chapterDownloadInfoList;
    }

    public void setChapterDownloadInfoList(List<ChapterDownloadItem> chapterDownloadInfoList) {
        this.chapterDownloadInfoList = chapterDownloadInfoList;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }


    @Override
    public String toString() {
        return "ChapterContentDownloadParamsObject{" +
                "userId='" + userId + '\'' +
                ", bookId='" + bookId + '\'' +
                ", bookName='" + bookName + '\'' +
                ", chapterDownloadInfoList=" + chapterDownloadInfoList +
                ", downloadType='" + downloadType + '\'' +
                ", monitorSumProgress=" + monitorSumProgress +
                ", detail='" + detail + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupType='" + groupType + '\'' +
                ", groupTotalSize=" + groupTotalSize +
                ", startChapterId='" + startChapterId + '\'' +
                ", endChapterId='" + endChapterId + '\'' +
                ", chapterDownloadStateMap=" + chapterDownloadStateMap +
                '}';
    }
}
