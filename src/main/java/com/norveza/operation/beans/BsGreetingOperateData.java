/*
 * Holds a greeting text with a begin and end timestamp parsed from JSON; isTimeValid tells whether
 * the current time falls inside that window.
 */
package com.norveza.operation.beans;

import org.json.JSONObject;

/**
 * 欢迎数据实体。
 */
public class BsGreetingOperateData {

    /**
     * 欢迎开始时间戳。
     */
    private long startTime;

    /**
     * 欢迎结束时间戳。
     */
    private long endTime;

    private String text;

    /**
     * 创建数据实体。
     *
     * @param object 数据源。
     * @return 创建的实体。
     */
    public static BsGreetingOperateData parse(final JSONObject object) {
        // A null source gives null. Missing timestamps parse to 0, which makes isTimeValid return
        // false, and a missing greetText becomes an empty string.
        if (object == null) {
            return null;
        }

        final long startTime = object.optLong("beginTime");
        final long endTime = object.optLong("endTime");
        final String text = object.optString("greetText");

        final BsGreetingOperateData data = new BsGreetingOperateData();
        data.setStartTime(startTime);
        data.setEndTime(endTime);
        data.setText(text);

        return data;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public boolean isTimeValid() {
        // 缺少任一时间戳时默认无效。
        if (startTime == 0 || endTime == 0) {
            return false;
        }

        // Both bounds are exclusive: with start 1000 and end 2000, now 1500 passes and now 2000
        // fails. A missing window counts as invalid here, whereas BsCardItem.isTimeValid treats it
        // as valid.
        final long currentTime = System.currentTimeMillis();
        return currentTime > startTime && currentTime < endTime;
    }
}
