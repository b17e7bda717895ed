package com.uc.util.base.io;

import android.database.Cursor;

import java.io.Closeable;

/**
 * 安静地关闭流和游标。
 */
public class IoUtils {

    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void safeClose(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }
}
