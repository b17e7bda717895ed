package com.norveza.y4.cache;

import com.bravadex.android.utils.FileUtils2;
import com.norveza.model.download.ChapterContentStore;

import java.io.File;

/**
 * 书籍缓存类
 */

public class CacheUtils {

    /**
     * 返回书籍缓存键
     *
     * @param authorId
     * @param bookId
     * @param type
     * @param encryptId
     * @return
     */
    public static String buildCacheKey(String authorId, String bookId, String type, String encryptId) {
        // For example, bookId "b1", type "t", encryptId "e" and authorId "a" give "b1_t_e_a"; a
        // null part appears as "null".
        StringBuilder builder = new StringBuilder();
        builder.append(bookId).append("_");
        builder.append(type).append("_");
        builder.append(encryptId).append("_");
        builder.append(authorId);
        return builder.toString();
    }

    /**
     * 删除书籍缓存
     *
     * @param bookId
     * @param type
     * @param encryptId
     */
    public static void deleteBookCache(String bookId, String type, String encryptId) {
        // 删除文件
        String filePath = ChapterContentStore.getComicsDir(type, bookId, encryptId);
        // Removes the whole directory that getComicsDir returns for this book.
        FileUtils2.deleteDir(new File(filePath));
    }
}
