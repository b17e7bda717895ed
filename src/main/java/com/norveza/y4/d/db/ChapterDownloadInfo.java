/*
 * ORMLite entity for one chapter_download_info row, with each column named in its @DatabaseField;
 * I_ID is generated by the database. Fields without @DatabaseField (downloaded size, status, retry
 * count, progress, percent, file path and group total size) live only in memory and are never read
 * or written by ORMLite. ChapterDownloadDao writes the persisted columns with its own raw SQL, so
 * a new persisted field must be added there as well as here. The status helpers read the codes
 * produced by DownloadUtils.stateToCode.
 */
package com.norveza.y4.d.db;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norveza.database.dao.EmptyDao;

/**
 * 章节下载实体
 * 章节下载表：chapter_download_info
 */
@DatabaseTable(tableName = "chapter_download_info")
public class ChapterDownloadInfo extends EmptyDao {

    /**
     * Zero until the row is read back from the database; saveChapters copies an existing row's
     * value in here, and the raw insert path does not set it.
     */
    @DatabaseField(columnName = "I_ID", generatedId = true)
    private int id;
    /**
     * 用户ID
     */
    @DatabaseField(columnName = "C_USER_ID")
    private String userId;

    /**
     * 图书ID
     */
    @DatabaseField(columnName = "C_BOOK_ID")
    private String bookId;

    /**
     * 图书名称
     */
    @DatabaseField(columnName = "C_BOOK_NAME")
    private String bookName;

    /**
     * 章节ID
     */
    @DatabaseField(columnName = "C_CHAPTER_ID")
    private String chapterId;

    /**
     * 书籍描述
     */
    @DatabaseField(columnName = "C_BOOK_DETAIL")
    private String detail;

    /**
     * 下载过程中的ID
     */
    @DatabaseField(columnName = "L_DOWNLOAD_ID")
    private long downloadId;

    /**
     * 下载地址
     */
    @DatabaseField(columnName = "C_DOWNLOAD_URL")
    private String downloadUrl;

    /**
     * 下载文件总大小
     */
    @DatabaseField(columnName = "L_TOTAL_SIZE")
    private long totalSize;

    /**
     * 下载类型
     */
    @DatabaseField(columnName = "C_DOWNLOAD_TYPE")
    private String downloadType;

    /**
     * 业务类型
     */
    @DatabaseField(columnName = "C_BUSINESS_TYPE")
    private String businessType;

    /**
     * 业务类型的id
     */
    @DatabaseField(columnName = "C_BUSINESS_ID")
    private String businessId;

    /**
     * 记录创建时间
     */
    @DatabaseField(columnName = "L_CREATE_TIME")
    private long createTime;

    /**
     * 已经下载的文件大小，不做持久化保存
     */
    private long downloadedSize;
    /**
     * 下载状态，不做持久化存储
     */
    private int status;
    /**
     * 重试次数
     */
    private int retryCount;
    /**
     * 缓存进度 不做持久化存储
     */
    private float progressRate;
    /**
     * 下载百分比，不做缓存
     */
    private float percent;
    /**
     * 文件路径，不做持久化存储
     */
    private String filePath;
    /*组的总体大小*/
    private long groupTotalSize;
    /**
     * 记录选择的语音类型
     */
    @DatabaseField(columnName = "C_BOOK_SPEAKER")
    private String speaker = "";

    /**
     * In memory only, like the other unannotated fields, so it is lost when the record is reloaded
     * from the table.
     */
    public long getGroupTotalSize() {
        return groupTotalSize;
    }

    public void setGroupTotalSize(long groupTotalSize) {
        this.groupTotalSize = groupTotalSize;
    }

    public int getId() {
        return id;
    }

    /**
     * Set by ChapterDownloadDao.saveChapters before an update, since the update matches rows by
     * this ID.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Holds a code from DownloadUtils.stateToCode: 0 not started, 5 downloaded, 6 paused, -1
     * failed, -100 for a null state, and 1 for any other state.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getProgressRate() {
        return progressRate;
    }

    public void setProgressRate(float progressRate) {
        this.progressRate = progressRate;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }


    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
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

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }


    /**
     * True only when businessType is exactly "1002"; a null type gives false.
     */
    public boolean isAudioBook() {
        return "1002".equals(businessType);
    }

    /**
     * True only when businessType is exactly "1003"; a null type gives false.
     */
    public boolean isOnlineVoiceBook() {
        return TextUtils.equals(businessType, "1003");
    }

    /**
     * 是否下载中或待下载
     */
    public boolean isDownloadingOrPending() {
        // 0 and 1 are what stateToCode returns for NOT_START and for any state it does not list,
        // so a status never set also counts here.
        return status == 1 || status == 0;
    }

    /**
     * 5 is the value stateToCode gives DOWNLOADED.
     */
    public boolean isDownloaded() {
        return status == 5;
    }

    /**
     * 是否失败或暂停
     */
    public boolean isFailedOrPaused() {
        // 6 and -1 are the values stateToCode gives DOWNLOAD_PAUSED and DOWNLOAD_FAILED.
        return status == 6 || status == -1;
    }

    /**
     * Defaults to an empty string, which queryExistingChapter matches exactly.
     */
    public String getSpeaker() {
        return speaker;
    }

    /**
     * Accepts null; unlike ChapterDownloadParams.getSpeaker, nothing here maps it back to an empty
     * string.
     */
    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

}
