/*
 * Mutable data holder describing one book download: the requesting user, the book and its
 * metadata, the chapter range or chapter list, where to fetch it and where the file ends up. It
 * has no logic of its own, and each field is read and written only through its plain getter and
 * setter. Callers fill it in and pass it on. Every field except showToast starts at the Java
 * default of null, 0 or false.
 */
package com.norveza.download.database;

import java.util.List;

/**
 * 描述：通用下载对象
 */
public class GeneralDownloadObject {
    private String userId;
    private String bookId;//书籍id
    private String bookName;//书名
    /**
     * Kept separately from startCid, and nothing here links the two values.
     */
    private String firstChapterId;
    /**
     * Plain int with no check on its range, and 0 until set.
     */
    private int downLoadType;//下载类型
    private String startCid;//起始章节id
    private String endCid;//结束章节id
    private String downloadUrl;//下载url
    /**
     * Stored and returned as given; nothing in this class reads or derives it.
     */
    private String downloadKey;
    private String bookStatus;//书籍状态
    private String bookDetails;//书籍简介
    private String bookPayMode;//书籍付费模式
    private String bookCoverImgUrl;//书籍封面url
    private String format;//文件类型
    private String checkCode;//校验码



    /**
     * Set on its own and not derived from chapterIds, so nothing keeps it equal to
     * chapterIds.size().
     */
    private int chapterCount;//章节总数

    /**
     * The setter stores the caller's list reference and the getter hands back that same reference,
     * so later edits to the list on either side are visible through this object.
     */
    private List<String> chapterIds;

    private String downloadFilePath;//下载之后的文件路径
    /**
     * The only field with a non-default start value: it stays true unless a caller passes false to
     * setShowToast.
     */
    private boolean showToast = true;

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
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

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public void setFirstChapterId(String firstChapterId) {
        this.firstChapterId = firstChapterId;
    }

    public int getDownLoadType() {
        return downLoadType;
    }

    public void setDownLoadType(int downLoadType) {
        this.downLoadType = downLoadType;
    }

    public String getStartCid() {
        return startCid;
    }

    public void setStartCid(String startCid) {
        this.startCid = startCid;
    }

    public String getEndCid() {
        return endCid;
    }

    public void setEndCid(String endCid) {
        this.endCid = endCid;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public String getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(String bookStatus) {
        this.bookStatus = bookStatus;
    }

    public String getBookDetails() {
        return bookDetails;
    }

    public void setBookDetails(String bookDetails) {
        this.bookDetails = bookDetails;
    }

    public String getBookPayMode() {
        return bookPayMode;
    }

    public void setBookPayMode(String bookPayMode) {
        this.bookPayMode = bookPayMode;
    }

    public String getBookCoverImgUrl() {
        return bookCoverImgUrl;
    }

    public void setBookCoverImgUrl(String bookCoverImgUrl) {
        this.bookCoverImgUrl = bookCoverImgUrl;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public List<String> getChapterIds() {
        return chapterIds;
    }

    public void setChapterIds(List<String> chapterIds) {
        this.chapterIds = chapterIds;
    }
}
