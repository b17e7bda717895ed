package com.norveza.controller.network.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;

/**
 * 宽松的基本类型解析：空串或格式不对的值解析为 null（基本类型字段保持默认值），
 * 数字也可写成字符串，布尔值也可写成 1/0，字符串字段也接受数字、布尔值和 JSON 对象
 */
public class PrimitiveTypeAdapters {

    public static final JsonDeserializer<Boolean> BOOLEAN = new JsonDeserializer<Boolean>() {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            String text = text(json);
            if (text == null) {
                return null;
            }
            if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
                return Boolean.FALSE;
            }
            return null;
        }
    };

    public static final JsonDeserializer<BigDecimal> BIG_DECIMAL = new JsonDeserializer<BigDecimal>() {
        @Override
        public BigDecimal deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            String text = text(json);
            try {
                return text == null ? null : new BigDecimal(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    };

    public static final JsonDeserializer<Byte> BYTE = new JsonDeserializer<Byte>() {
        @Override
        public Byte deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            BigDecimal value = BIG_DECIMAL.deserialize(json, typeOfT, context);
            return value == null ? null : value.byteValue();
        }
    };

    public static final JsonDeserializer<Double> DOUBLE = new JsonDeserializer<Double>() {
        @Override
        public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            BigDecimal value = BIG_DECIMAL.deserialize(json, typeOfT, context);
            return value == null ? null : value.doubleValue();
        }
    };

    public static final JsonDeserializer<Float> FLOAT = new JsonDeserializer<Float>() {
        @Override
        public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            BigDecimal value = BIG_DECIMAL.deserialize(json, typeOfT, context);
            return value == null ? null : value.floatValue();
        }
    };

    public static final JsonDeserializer<Integer> INTEGER = new JsonDeserializer<Integer>() {
        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            BigDecimal value = BIG_DECIMAL.deserialize(json, typeOfT, context);
            return value == null ? null : value.intValue();
        }
    };

    public static final JsonDeserializer<Long> LONG = new JsonDeserializer<Long>() {
        @Override
        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            BigDecimal value = BIG_DECIMAL.deserialize(json, typeOfT, context);
            return value == null ? null : value.longValue();
        }
    };

    public static final JsonDeserializer<String> STRING = new JsonDeserializer<String>() {
        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            return json.isJsonPrimitive() ? json.getAsString() : json.toString();
        }
    };

    /**
     * 基本类型值的文字，去掉首尾空白；null、空串、对象和数组为 null
     */
    private static String text(JsonElement json) {
        if (json == null || !json.isJsonPrimitive()) {
            return null;
        }
        String text = ((JsonPrimitive) json).getAsString().trim();
        return text.isEmpty() ? null : text;
    }
}
