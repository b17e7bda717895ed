package com.bravadex.android.core.imageloader.utils;

import java.io.Closeable;

/**
 * 流的关闭。
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
