package com.elravo.sdk.common.model;

import com.elravo.sdk.business.engine.AdRequestTask;

/**
 * 一条统计事件：类别、动作，以及所属广告位和会话
 */
public class StatsEvent extends StatsRecord {

    public static final String KEY_CATEGORY = "category";
    public static final String KEY_ACTION = "action";
    public static final String KEY_SLOT_KEY = "slot_key";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_EXP_IDS = "exp_ids";

    private final String category;
    private final String action;

    public StatsEvent(String category, String action) {
        this.category = category;
        this.action = action;
        put(KEY_CATEGORY, category);
        put(KEY_ACTION, action);
    }

    public StatsEvent(String category, String action, String slotKey, String sessionId, String expIds) {
        this(category, action);
        put(KEY_SLOT_KEY, slotKey);
        put(KEY_SESSION_ID, sessionId);
        put(KEY_EXP_IDS, expIds);
    }

    public StatsEvent(String category, String action, AdRequestTask task) {
        this(category, action, task.getSlotKey(), task.getSessionId(), null);
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }
}
