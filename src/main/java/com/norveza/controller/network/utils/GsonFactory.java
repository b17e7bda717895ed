/*
 * Builds a Gson instance that uses the PrimitiveTypeAdapters for booleans, numbers and strings and
 * that writes null fields instead of dropping them.
 */
package com.norveza.controller.network.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;

/**
 * 用于Gson适配器的工厂类
 *
 */
public class GsonFactory {

    /**
     * 创建一个Json的解析器
     *
     * @return 目标的Gson解析器
     */
    public static Gson createGson() {
        // Each adapter is registered for both the wrapper class and its primitive TYPE, because
        // Gson matches adapters by exact type, and a field declared as int would not use an
        // adapter registered only for Integer.
        final GsonBuilder builder = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, PrimitiveTypeAdapters.BOOLEAN)
            .registerTypeAdapter(Boolean.TYPE, PrimitiveTypeAdapters.BOOLEAN)
            .registerTypeAdapter(BigDecimal.class, PrimitiveTypeAdapters.BIG_DECIMAL)
            .registerTypeAdapter(Byte.class, PrimitiveTypeAdapters.BYTE)
            .registerTypeAdapter(Byte.TYPE, PrimitiveTypeAdapters.BYTE)
            .registerTypeAdapter(Double.class, PrimitiveTypeAdapters.DOUBLE)
            .registerTypeAdapter(Double.TYPE, PrimitiveTypeAdapters.DOUBLE)
            .registerTypeAdapter(Float.class, PrimitiveTypeAdapters.FLOAT)
            .registerTypeAdapter(Float.TYPE, PrimitiveTypeAdapters.FLOAT)
            .registerTypeAdapter(Integer.class, PrimitiveTypeAdapters.INTEGER)
            .registerTypeAdapter(Integer.TYPE, PrimitiveTypeAdapters.INTEGER)
            .registerTypeAdapter(Long.class, PrimitiveTypeAdapters.LONG)
            .registerTypeAdapter(Long.TYPE, PrimitiveTypeAdapters.LONG)
            .registerTypeAdapter(String.class, PrimitiveTypeAdapters.STRING)
            .serializeNulls();
        // A new Gson is built on every call, so no instance is shared between callers.
        return builder.create();
    }
}
