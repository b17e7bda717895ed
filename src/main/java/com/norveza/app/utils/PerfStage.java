/*
 * One timed launch stage, serialized by Gson. The JSON holds its position, timestamp, interval
 * from launch and extra arguments, but not its short name, which PerfStageList uses as the stage's
 * JSON key.
 */
package com.norveza.app.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class PerfStage {

    // 缺省的Gson，忽略此属性
    private transient String name;

    @SerializedName("position")
    private String position;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("interval")
    private long interval;

    @SerializedName("arg")
    private Map<String, String> args = new HashMap<>();

    PerfStage(String position, String name) {
        this.position = position;
        this.name = name;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    /**
     * Pairs with a null or empty key or value are dropped silently, so the arg map never holds
     * empty strings.
     */
    public void putArg(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            args.put(key, value);
        }
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * A timestamp of 0, the default, means the stage was never recorded; PerfStageList skips such
     * stages when building JSON.
     */
    public boolean isTimeValid() {
        return timestamp > 0;
    }
}
