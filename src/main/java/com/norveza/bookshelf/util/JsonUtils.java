package com.norveza.bookshelf.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架用的 JSON 解析：对象和数组．
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * 空文本得到 null；格式不对时抛出 Gson 的 JsonSyntaxException．
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }

    /**
     * 空文本得到空列表；格式不对时抛出 Gson 的 JsonSyntaxException．
     */
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        return list != null ? list : new ArrayList<>();
    }
}
