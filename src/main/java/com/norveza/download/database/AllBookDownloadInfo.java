package com.norveza.download.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 下载管理页的一条记录：一本书（整本下载或批量章节下载的汇总），children 为它的各个下载项。
 * 作为 Comparator 时按创建时间从新到旧排列。
 */
public class AllBookDownloadInfo implements Comparator<AllBookDownloadInfo> {
    /** businessType：漫画、有声书、在线听书 */
    private static final String BUSINESS_COMICS = "1001";
    private static final String BUSINESS_AUDIO = "1002";
    private static final String BUSINESS_ONLINE_VOICE = "1003";

    private long id;
    private String userId;
    private String bookId;
    private String cid;
    private String bookName;
    private String downloadUrl;
    private String bookDownloadDetail;
    private int downloadStatus;
    private float downloadPercent;
    /** 整本书为 "1"，章节为 "0" */
    private String downloadBookType;
    private String downloadType;
    private String getBookDownloadKey;
    private long createTime;
    private long fileTotalSize;
    private String format;
    private String businessType;
    private String speaker;
    private boolean childEditable;
    private boolean selected;
    private boolean showToast;
    private String extra;
    private String filePath;
    private String fileName;
    private String authorName;
    private final List<AllBookDownloadInfo> childBookDownloadInfoList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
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

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getBookDownloadDetail() {
        return bookDownloadDetail;
    }

    public void setBookDownloadDetail(String bookDownloadDetail) {
        this.bookDownloadDetail = bookDownloadDetail;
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

    public String getDownloadBookType() {
        return downloadBookType;
    }

    public void setDownloadBookType(String downloadBookType) {
        this.downloadBookType = downloadBookType;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public String getGetBookDownloadKey() {
        return getBookDownloadKey;
    }

    public void setGetBookDownloadKey(String getBookDownloadKey) {
        this.getBookDownloadKey = getBookDownloadKey;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getFileTotalSize() {
        return fileTotalSize;
    }

    public void setFileTotalSize(long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public boolean isChildEditable() {
        return childEditable;
    }

    public void setChildEditable(boolean childEditable) {
        this.childEditable = childEditable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<AllBookDownloadInfo> getChildBookDownloadInfoList() {
        return childBookDownloadInfoList;
    }

    public boolean isComicsBook() {
        return BUSINESS_COMICS.equals(businessType);
    }

    public boolean isAudioBook() {
        return BUSINESS_AUDIO.equals(businessType);
    }

    public boolean isOnlineVoiceBook() {
        return BUSINESS_ONLINE_VOICE.equals(businessType);
    }

    public boolean isShowToast() {
        return showToast;
    }

    public String getExtra() {
        return extra;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAuthorName() {
        return authorName;
    }

    @Override
    public int compare(AllBookDownloadInfo a, AllBookDownloadInfo b) {
        return Long.compare(b.createTime, a.createTime);
    }
}
