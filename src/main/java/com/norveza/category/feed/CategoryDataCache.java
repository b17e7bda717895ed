/*
 * Caches category response strings in the shared-preferences file "file_category_data" under a
 * caller-chosen key; empty keys or empty values are never written.
 */
package com.norveza.category.feed;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;

public class CategoryDataCache {

    // 缓存分类请求结果数据
    public static void saveValue(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        putString(key, value);
    }

    // 加载分类请求缓存数据
    public static String loadValue(String key) {
        // An empty key yields "" but a missing or empty stored value yields null, so callers must
        // treat both as no cached data.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String value = getString(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value;
    }

    private static void putString(String key, String value) {
        SharedPrefsUtils.putString("file_category_data", key, value);
    }

    private static String getString(String key) {
        return SharedPrefsUtils.getString2("file_category_data", key,
                "");
    }
}
