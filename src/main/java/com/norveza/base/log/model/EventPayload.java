/*
 * Collects string key/value parameters for one event and serializes them as a JSON object through
 * toString. The event type is kept both as a field and under the "type" key, and for every event
 * type except readtime the host's request headers are merged in when it is serialized.
 */
package com.norveza.base.log.model;

import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.controller.account.NorvezaHost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 基本的事件载荷数据
 */
public class EventPayload {

    private String userId;
    private String eventType;
    private HashMap<String, String> params = new HashMap<>();

    public EventPayload() {
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
        this.params.put("type", eventType);
    }

    public void putParam(String key, String value) {
        this.params.put(key, value);
    }

    public void putAllParams(Map<String, String> params) {
        this.params.putAll(params);
    }

    @Override
    public String toString() {

        // 非 readtime 事件附带宿主的公共请求参数
        if (!"readtime".equalsIgnoreCase(this.eventType)) {
            NorvezaHost norvezaHost = ServiceManager.getService(NorvezaHost.class);
            // The headers are written into params itself, so they remain after this call and
            // overwrite any same-named keys set earlier.
            this.params.putAll(norvezaHost.getRequestHeaders());
        }
        return new JSONObject(this.params).toString();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
