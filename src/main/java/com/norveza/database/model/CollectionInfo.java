package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收藏（collection_info 表），列名与 CollectionInfoDao 的语句一致
 */
@DatabaseTable(tableName = "collection_info")
public class CollectionInfo {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "C_USER_ID")
    private String userId;

    @DatabaseField(columnName = "C_BOOK_ID")
    private String bookId;

    @DatabaseField(columnName = "N_TYPE")
    private int type;

    @DatabaseField(columnName = "N_IS_DELETE")
    private int isDelete;

    @DatabaseField(columnName = "N_COLLECTION_TIME")
    private long collectionTime;

    @DatabaseField(columnName = "N_MAX_CHAPTERS")
    private int maxChapters;

    @DatabaseField(columnName = "N_ANY_UPDATE_TIME")
    private long anyUpdateTime;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public long getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(long collectionTime) {
        this.collectionTime = collectionTime;
    }

    public int getMaxChapters() {
        return maxChapters;
    }

    public void setMaxChapters(int maxChapters) {
        this.maxChapters = maxChapters;
    }

    public long getAnyUpdateTime() {
        return anyUpdateTime;
    }

    public void setAnyUpdateTime(long anyUpdateTime) {
        this.anyUpdateTime = anyUpdateTime;
    }


}
