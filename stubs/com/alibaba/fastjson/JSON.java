/*
 * Stand-in for fastjson's com.alibaba.fastjson.JSON (the maker's JSON library, not fetched here).
 * Only the members the app calls; the JSON work is handed on to Gson. Field names come from
 * {@link com.alibaba.fastjson.annotation.JSONField#name()} where a field carries one. Malformed
 * text raises Gson's JsonSyntaxException, as the app's callers catch it; other failures JSONException.
 */
package com.alibaba.fastjson;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

import java.lang.reflect.Field;

public abstract class JSON {

    private static final FieldNamingStrategy NAMING = new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            JSONField field = f.getAnnotation(JSONField.class);
            if (field != null && field.name().length() > 0) {
                return field.name();
            }
            return f.getName();
        }
    };

    static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(NAMING).create();

    public static <T> T parseObject(String text, Class<T> clazz) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(text, clazz);
        } catch (JsonIOException | IllegalStateException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }
}
