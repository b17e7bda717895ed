package com.norveza.database.model;

import android.text.TextUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * 书架书签（book_mark_info 表），列名与 BookMarkInfoDao 的语句一致
 */
@DatabaseTable(tableName = "book_mark_info")
public class BookMarkInfo implements Serializable, Comparable<BookMarkInfo> {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "C_BOOK_FORMAT")
    private String format;

    @DatabaseField(columnName = "N_CATALOG_INDEX")
    private int catalogIndex;

    @DatabaseField(columnName = "N_CATALOG_UPDATE_NUM")
    private int catalogUpdateNum;

    @DatabaseField(columnName = "N_IS_END_FLAG")
    private int isEndFlag;

    @DatabaseField(columnName = "change_type")
    private int changeType;

    @DatabaseField(columnName = "book_id")
    private String bookId;

    @DatabaseField(columnName = "book_name")
    private String bookName;

    @DatabaseField(columnName = "percent")
    private float percent;

    @DatabaseField(columnName = "source_id")
    private String sourceId;

    @DatabaseField(columnName = "chapter_id")
    private String chapterId;

    @DatabaseField(columnName = "chapter_name")
    private String chapterName;

    @DatabaseField(columnName = "chapter_index")
    private int chapterIndex;

    @DatabaseField(columnName = "book_type")
    private int bookType;

    @DatabaseField(columnName = "delete_flag")
    private int deleteFlag;

    @DatabaseField(columnName = "bookcover_img_url")
    private String bookCoverImgUrl;

    @DatabaseField(columnName = "update_time")
    private long updateTime;

    @DatabaseField(columnName = "add_time")
    private long addTime;

    @DatabaseField(columnName = "file_path")
    private String filePath;

    @DatabaseField(columnName = "book_read_byte")
    private int bookReadByte;

    @DatabaseField(columnName = "book_total_byte")
    private int bookTotalByte;

    @DatabaseField(columnName = "total_chapter")
    private int totalChapter;

    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "update_flag")
    private int updateFlag;

    @DatabaseField(columnName = "serialize_flag")
    private String serializeFlag;

    @DatabaseField(columnName = "download_flag")
    private int downloadFlag;

    @DatabaseField(columnName = "pay_mode")
    private String payMode;

    @DatabaseField(columnName = "download_count")
    private int downCount;

    @DatabaseField(columnName = "author")
    private String author;

    @DatabaseField(columnName = "ckey")
    private String ckey;

    @DatabaseField(columnName = "discount")
    private String discount;

    @DatabaseField(columnName = "sdk_bookmark_type")
    private int sdkBookmarkType;

    @DatabaseField(columnName = "is_catalog_asc")
    private boolean catalogSortAsc;

    @DatabaseField(columnName = "external_id")
    private String externalId;

    @DatabaseField(columnName = "convert_state")
    private int convertState = -1;

    @DatabaseField(columnName = "C_MONTHLY_FLAG")
    private String monthlyFlag;

    // 未指定分类时为 "502"（合并书签时视为未设置）
    @DatabaseField(columnName = "C_REQUEST_BOOK_CLASS")
    private String bookClass = "502";

    @DatabaseField(columnName = "C_CHAPTER_TEXT_OFFSET")
    private String offsetType;

    @DatabaseField(columnName = "N_INLAY_BOOK")
    private int inlayBook;

    @DatabaseField(columnName = "N_READ_CACHE")
    private int readCache;

    @DatabaseField(columnName = "read_type")
    private int readType;

    @DatabaseField(columnName = "checkup_params")
    private String checkupParams;

    @DatabaseField(columnName = "bizType")
    private int bizType;

    private transient String lastChapterCid;

    private boolean historyDelete;

    private transient boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getCatalogIndex() {
        return catalogIndex;
    }

    public void setCatalogIndex(int catalogIndex) {
        this.catalogIndex = catalogIndex;
    }

    public int getCatalogUpdateNum() {
        return catalogUpdateNum;
    }

    public void setCatalogUpdateNum(int catalogUpdateNum) {
        this.catalogUpdateNum = catalogUpdateNum;
    }

    public int getIsEndFlag() {
        return isEndFlag;
    }

    public void setIsEndFlag(int isEndFlag) {
        this.isEndFlag = isEndFlag;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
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

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getBookCoverImgUrl() {
        return bookCoverImgUrl;
    }

    public void setBookCoverImgUrl(String bookCoverImgUrl) {
        this.bookCoverImgUrl = bookCoverImgUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getBookReadByte() {
        return bookReadByte;
    }

    public void setBookReadByte(int bookReadByte) {
        this.bookReadByte = bookReadByte;
    }

    public int getBookTotalByte() {
        return bookTotalByte;
    }

    public void setBookTotalByte(int bookTotalByte) {
        this.bookTotalByte = bookTotalByte;
    }

    public int getTotalChapter() {
        return totalChapter;
    }

    public void setTotalChapter(int totalChapter) {
        this.totalChapter = totalChapter;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getSerializeFlag() {
        return serializeFlag;
    }

    public void setSerializeFlag(String serializeFlag) {
        this.serializeFlag = serializeFlag;
    }

    public int getDownloadFlag() {
        return downloadFlag;
    }

    public void setDownloadFlag(int downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public int getDownCount() {
        return downCount;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCkey() {
        return ckey;
    }

    public void setCkey(String ckey) {
        this.ckey = ckey;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getSdkBookmarkType() {
        return sdkBookmarkType;
    }

    public void setSdkBookmarkType(int sdkBookmarkType) {
        this.sdkBookmarkType = sdkBookmarkType;
    }

    public boolean isCatalogSortAsc() {
        return catalogSortAsc;
    }

    public void setCatalogSortAsc(boolean catalogSortAsc) {
        this.catalogSortAsc = catalogSortAsc;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public int getConvertState() {
        return convertState;
    }

    public void setConvertState(int convertState) {
        this.convertState = convertState;
    }

    public String getMonthlyFlag() {
        return monthlyFlag;
    }

    public void setMonthlyFlag(String monthlyFlag) {
        this.monthlyFlag = monthlyFlag;
    }

    public String getBookClass() {
        return bookClass;
    }

    public void setBookClass(String bookClass) {
        this.bookClass = bookClass;
    }

    public String getOffsetType() {
        return offsetType;
    }

    public void setOffsetType(String offsetType) {
        this.offsetType = offsetType;
    }

    public int getInlayBook() {
        return inlayBook;
    }

    public void setInlayBook(int inlayBook) {
        this.inlayBook = inlayBook;
    }

    public int getReadCache() {
        return readCache;
    }

    public void setReadCache(int readCache) {
        this.readCache = readCache;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public String getCheckupParams() {
        return checkupParams;
    }

    public void setCheckupParams(String checkupParams) {
        this.checkupParams = checkupParams;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getLastChapterCid() {
        return lastChapterCid;
    }

    public void setLastChapterCid(String lastChapterCid) {
        this.lastChapterCid = lastChapterCid;
    }

    public boolean isHistoryDelete() {
        return historyDelete;
    }

    public void setHistoryDelete(boolean historyDelete) {
        this.historyDelete = historyDelete;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    private transient BookMarkExtraInfo bookMarkExtraInfo;

    /**
     * 书架变更类型：0 已同步，1 新增，2 更新，3 删除
     */
    public static int getBookShelfChangeType(int type) {
        return type;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * 非数字的文字当作 0
     */
    public void setPercent(String percent) {
        try {
            this.percent = TextUtils.isEmpty(percent) ? 0 : Float.parseFloat(percent);
        } catch (NumberFormatException e) {
            this.percent = 0;
        }
    }

    public void setReadCache(boolean enable) {
        this.readCache = enable ? 1 : 0;
    }

    public boolean readCacheEnable() {
        return readCache == 1;
    }

    public String getBookTypeString() {
        return String.valueOf(bookType);
    }

    /**
     * 书和阅读类型的键，如 "123_1"
     */
    public String getUniqueId() {
        return bookId + "_" + readType;
    }

    public String getSynKey() {
        return getUniqueId();
    }

    /** 听书记录 */
    public boolean isAudioBook() {
        return readType == 1;
    }

    /** 本地已标记删除、待同步 */
    public boolean isDeleted() {
        return changeType == getBookShelfChangeType(3);
    }

    /** 服务端下发为已删除（BookmarkSyncTask 将下发的删除标为 changeType 3） */
    public boolean isDeletedNow() {
        return changeType == getBookShelfChangeType(3);
    }

    /** 上次同步后本地有变更 */
    public boolean isChangedSinceSync() {
        return changeType != getBookShelfChangeType(0);
    }

    public boolean isOnlinePresetBook() {
        return inlayBook == 1 && TextUtils.isEmpty(filePath);
    }

    public boolean isLocalPresetBook() {
        return inlayBook == 1 && !TextUtils.isEmpty(filePath);
    }

    public BookMarkExtraInfo getBookMarkExtraInfo() {
        if (bookMarkExtraInfo == null) {
            bookMarkExtraInfo = new BookMarkExtraInfo();
        }
        return bookMarkExtraInfo;
    }

    /**
     * 同内容的新对象（不含数据库 id 和界面状态）
     */
    public BookMarkInfo cloneNewInstance() {
        BookMarkInfo info = new BookMarkInfo();
        for (java.lang.reflect.Field field : BookMarkInfo.class.getDeclaredFields()) {
            if (field.getAnnotation(DatabaseField.class) != null && !"id".equals(field.getName())) {
                try {
                    field.set(info, field.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        info.lastChapterCid = lastChapterCid;
        return info;
    }

    /**
     * 书架格子的界面状态：勾选，以及非书籍的装饰格（0 添加，1 导入 ...；-1 为书籍）
     */
    public static class BookMarkExtraInfo {

        private boolean checked;

        private int decorationType = -1;

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getDecorationType() {
            return decorationType;
        }

        public void setDecorationType(int decorationType) {
            this.decorationType = decorationType;
        }

        public boolean isDecorationType() {
            return decorationType >= 0;
        }
    }

    /** Newest update first, the order the shelf DAO reads with orderBy("update_time", false). */
    @Override
    public int compareTo(BookMarkInfo other) {
        return Long.compare(other.getUpdateTime(), getUpdateTime());
    }
}
