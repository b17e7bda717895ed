/*
 * Stand-in for fastjson's com.alibaba.fastjson.JSONObject: a map of names to values that writes
 * itself as JSON text (through Gson, see JSON). Only the members the app calls.
 */
package com.alibaba.fastjson;

import java.util.LinkedHashMap;

public class JSONObject extends LinkedHashMap<String, Object> {

    public String toJSONString() {
        return JSON.GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
