/*
 * Copies a string map into an immutable record whose toString is the JSON object form that
 * LogSaveTask appends to files.
 */
package com.belnotec.adversdk.stat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description：日志信息，toString以JSON形式输出
 */
public class LogInfo {
    /**
     * The map passed in is copied, so later changes to it do not reach this record. A null map
     * gives an empty record that prints as {}.
     */
    private final Map<String,String> values = new HashMap<>();
    public LogInfo( Map<String,String> val){
        if(val!=null){
            this.values.putAll(val);
        }
    }

    @Override
    public String toString() {
        return new JSONObject(values).toString();
    }
}
