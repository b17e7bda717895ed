/*
 * Stand-in for the maker's downloader's com.taobao.downloader.util.LoaderUtil.
 */
package com.taobao.downloader.util;

import java.io.Closeable;

public class LoaderUtil {
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
