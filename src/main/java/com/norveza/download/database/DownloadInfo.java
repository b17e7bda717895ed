package com.norveza.download.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 下载记录（download_info 表）：每个下载任务一条主记录（recordType 1），分块下载时每块一条（recordType 2）。
 * 主记录的 needUnzip 默认为 1（下载后需解压）
 */
@DatabaseTable(tableName = "download_info")
public class DownloadInfo {

    /** 任务主记录 */
    public static final int RECORD_MAIN = 1;

    /** 分块下载的块记录 */
    public static final int RECORD_BLOCK = 2;

    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "book_id")
    private String bookId;

    @DatabaseField(columnName = "book_name")
    private String bookName;

    @DatabaseField(columnName = "download_type")
    private int downloadType;

    @DatabaseField(columnName = "download_key")
    private String downloadKey;

    @DatabaseField(columnName = "record_type")
    private int recordType = RECORD_MAIN;

    @DatabaseField(columnName = "download_status")
    private int downloadStatus;

    @DatabaseField(columnName = "download_percent")
    private float downloadPercent;

    @DatabaseField(columnName = "pos_start")
    private int posStart;

    @DatabaseField(columnName = "pos_end")
    private int posEnd;

    @DatabaseField(columnName = "down_length")
    private int downLength;

    @DatabaseField(columnName = "file_url")
    private String fileUrl;

    @DatabaseField(columnName = "download_file_path")
    private String downloadFilePath;

    @DatabaseField(columnName = "file_total_size")
    private int fileTotalSize;

    @DatabaseField(columnName = "download_details")
    private String downloadDetails;

    @DatabaseField(columnName = "create_time")
    private long createTime;

    @DatabaseField(columnName = "check_code")
    private String checkCode;

    @DatabaseField(columnName = "format")
    private String format;

    @DatabaseField(columnName = "need_unzip")
    private int needUnzip = 1;

    @DatabaseField(columnName = "chapter_count")
    private int chapterCount;

    @DatabaseField(columnName = "start_cid")
    private String startCid;

    @DatabaseField(columnName = "end_cid")
    private String endCid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public float getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(float downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public int getPosStart() {
        return posStart;
    }

    public void setPosStart(int posStart) {
        this.posStart = posStart;
    }

    public int getPosEnd() {
        return posEnd;
    }

    public void setPosEnd(int posEnd) {
        this.posEnd = posEnd;
    }

    public int getDownLength() {
        return downLength;
    }

    public void setDownLength(int downLength) {
        this.downLength = downLength;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public int getFileTotalSize() {
        return fileTotalSize;
    }

    public void setFileTotalSize(int fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public String getDownloadDetails() {
        return downloadDetails;
    }

    public void setDownloadDetails(String downloadDetails) {
        this.downloadDetails = downloadDetails;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getNeedUnzip() {
        return needUnzip;
    }

    public void setNeedUnzip(int needUnzip) {
        this.needUnzip = needUnzip;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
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

    @Override
    public String toString() {
        return "DownloadInfo{" + userId + "_" + bookId + "_" + downloadType + downloadKey + ", record=" + recordType
                + ", status=" + downloadStatus + ", " + downLength + "/" + posStart + "-" + posEnd + "}";
    }
}
