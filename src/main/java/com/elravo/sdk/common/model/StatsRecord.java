package com.elravo.sdk.common.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一条统计记录：按加入顺序保存的键值对，toString 输出一行 `key=value
 */
public class StatsRecord {

    protected final Map<String, String> fields = new LinkedHashMap<>();

    public void put(String key, Object value) {
        if (key == null) {
            return;
        }
        fields.put(key, value == null ? "" : String.valueOf(value));
    }

    public void putAll(Map<String, String> values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public String get(String key) {
        return fields.get(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            sb.append('`').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
