/*
 * Reads one string column from a content provider and keeps it in a static field, but only when
 * the channel id equals "1024". For any other channel, loading does nothing and getCachedConfig
 * returns null. Call loadConfigFromProvider first; until then getCachedConfig returns null.
 */
package com.norveza.common;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 从 ContentProvider 获取缓存配置字段
 *
 * 仅当 CommonParams.getChannelId() 为 "1024" 时，
 * 从 content://com.huawei.appmarket.commondata 读取一个字段并缓存。
 */
public class CachedConfigReader {

    private static String cachedConfig;

    /**
     * Returns null until a load has read at least one row. A later load that finds no row keeps
     * the earlier value.
     */
    public static String getCachedConfig() {
        if (!TextUtils.equals(CommonParams.getChannelId(), "1024")) {
            return null;
        }
        return cachedConfig;
    }

    public static void loadConfigFromProvider() {
        if (!TextUtils.equals(CommonParams.getChannelId(), "1024")) {
            return;
        }

        Uri url = Uri.parse("content://com.huawei.appmarket.commondata/item/3");
        ContentResolver contentResolver = AppContextHolder.getApplication().getContentResolver();
        Cursor cursor = null;
        try {
            // The selection argument is a fixed string rather than a WHERE clause, and the
            // provider decides how to use it. Only the first column of the first row is kept.
            cursor = contentResolver.query(url, null, "com.norveza.controller", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cachedConfig = cursor.getString(0);
            }
        } catch (Throwable e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
