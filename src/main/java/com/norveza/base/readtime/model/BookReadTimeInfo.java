/*
 * Holds one reading session for a book and chapter, with start and end times. It converts to and
 * from org.json objects. toJsonObject keeps both times, so fromJson can restore them.
 * toJsonWithLength replaces endTime with the difference, stored as "readingLen". readObjType and
 * readTimeType default to 1 on a newly constructed object.
 */
package com.norveza.base.readtime.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读时长
 */
public class BookReadTimeInfo {
    /**
     * 开始阅读时间
     */
    private long startTime;
    /**
     * 结束阅读时间
     */
    private long endTime;
    /**
     * 阅读对象（书籍）id
     */
    private String readObjId;
    /**
     * 阅读对象（章节）id
     */
    private String readChapterId;

    /**
     * 阅读对象（书籍）
     */
    private int readObjType = 1;

    /**
     * 阅读时间类型
     */
    private int readTimeType = 1;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getReadObjId() {
        return readObjId;
    }

    public void setReadObjId(String readObjId) {
        this.readObjId = readObjId;
    }

    public void setReadChapterId(String readChapterId) {
        this.readChapterId = readChapterId;
    }

    public void setReadObjType(int readObjType) {
        this.readObjType = readObjType;
    }

    public void setReadTimeType(int readTimeType) {
        this.readTimeType = readTimeType;
    }

    @Override
    public String toString() {
        return "BookReadTimeInfo{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", readObjId='" + readObjId + '\'' +
                ", readChapterId='" + readChapterId + '\'' +
                ", readObjType='" + readObjType + '\'' +
                ", readTimeType=" + readTimeType +
                '}';
    }

    /**
     * 返回阅读信息的json对象
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject infoJson = new JSONObject();
            infoJson.put("startTime", startTime);
            infoJson.put("endTime", endTime);
            // With org.json, putting a null value removes the key, so a null id or chapter id is
            // left out of the object.
            infoJson.put("readObjId", readObjId);
            infoJson.put("readChapterId", readChapterId);
            infoJson.put("readObjType", readObjType);
            infoJson.put("readTimeType", readTimeType);
            return infoJson;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 返回阅读信息的json对象
     */
    public JSONObject toJsonWithLength() {
        // Example: startTime 1000 and endTime 4500 give a readingLen of 3500, in whatever unit the
        // two times use. If endTime was never set it is 0, and the length comes out negative.
        long duration = endTime - startTime;
        try {
            JSONObject infoJson = new JSONObject();
            infoJson.put("startTime", startTime);
            infoJson.put("readingLen", duration);
            infoJson.put("readObjId", readObjId);
            infoJson.put("readChapterId", readChapterId);
            infoJson.put("readObjType", readObjType);
            infoJson.put("readTimeType", readTimeType);
            return infoJson;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将json对象转换为当前对象
     */
    public static BookReadTimeInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        BookReadTimeInfo obj = new BookReadTimeInfo();
        // optLong returns 0 for a missing key, and optString returns "" for one, so ids that are
        // absent come back as "" rather than null.
        obj.setStartTime(json.optLong("startTime"));
        obj.setEndTime(json.optLong("endTime"));
        obj.setReadObjId(json.optString("readObjId"));
        obj.setReadChapterId(json.optString("readChapterId"));
        // A missing readObjType becomes 0 here, which differs from the field default of 1. A
        // missing readTimeType is given 1 explicitly.
        obj.setReadObjType(json.optInt("readObjType"));
        obj.setReadTimeType(json.optInt("readTimeType", 1));
        return obj;
    }
}
