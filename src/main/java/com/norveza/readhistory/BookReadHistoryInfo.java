package com.norveza.readhistory;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待上报的阅读记录（book_read_history 表），按用户 id 和书籍 id 存取
 */
@DatabaseTable(tableName = "book_read_history")
public class BookReadHistoryInfo {

    @DatabaseField(columnName = "C_ID", id = true)
    private String id;

    @DatabaseField(columnName = "C_USER_ID")
    private String uid;

    @DatabaseField(columnName = "C_BOOK_ID")
    private String bid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    /**
     * 同一用户同一本书只有一条记录，id 由两者组成
     */
    public void setUidAndBid(String uid, String bid) {
        this.uid = uid;
        this.bid = bid;
        this.id = uid + "_" + bid;
    }

    public JSONObject parseToJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", bid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "BookReadHistoryInfo{" + uid + ", " + bid + "}";
    }
}
