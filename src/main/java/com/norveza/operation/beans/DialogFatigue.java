/*
 * Reads a dialog fatigue configuration: a close-button type, a notice interval, and a map from
 * position to total count built from the fatigueList array.
 */
package com.norveza.operation.beans;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 弹窗疲劳度配置
 */
public class DialogFatigue {
    private int closeBtnType;
    private long noticeInterval;
    private Map<Integer, Integer> fatigueList;

    /**
     * jsonObject must be non-null and must contain fatigueList as an array of objects, because the
     * loop reads each entry without checks.
     */
    public static DialogFatigue parse(JSONObject jsonObject) {
        DialogFatigue config = new DialogFatigue();
        config.setCloseBtnType(jsonObject.optInt("closeBtnType"));
        config.setNoticeInterval(jsonObject.optLong("noticeInterval"));
        // The map is attached before it is filled, so the entries added in the loop are what
        // getFatigueList later returns.
        Map<Integer, Integer> fatigueList = new HashMap<>();
        config.setFatigueList(fatigueList);
        JSONArray array = jsonObject.optJSONArray("fatigueList");
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject item = array.optJSONObject(i);
            // Missing keys parse as 0, and a position repeated in the array keeps the totalNum of
            // its last entry. For example, positions 1 and 1 with totals 3 and 5 leave {1=5}.
            int position = item.optInt("position");
            int totalNum = item.optInt("totalNum");
            fatigueList.put(position, totalNum);
        }
        return config;
    }

    public int getCloseBtnType() {
        return closeBtnType;
    }

    public void setCloseBtnType(int closeBtnType) {
        this.closeBtnType = closeBtnType;
    }

    public long getNoticeInterval() {
        return noticeInterval;
    }

    public void setNoticeInterval(long noticeInterval) {
        this.noticeInterval = noticeInterval;
    }

    public Map<Integer, Integer> getFatigueList() {
        // parse always sets a map, so this fallback applies only after setFatigueList(null) or on
        // an instance not built by parse. The fallback is a fresh map on each call, so changes to
        // it are not kept.
        return fatigueList == null ? new HashMap<Integer, Integer>() : fatigueList;
    }

    public void setFatigueList(Map<Integer, Integer> fatigueList) {
        this.fatigueList = fatigueList;
    }
}
