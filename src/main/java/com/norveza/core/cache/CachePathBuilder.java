/*
 * Builds the on-disk path of a cached chapter file under ChapterContentStore.CHAPTER_DIR, one
 * folder per book and then per user.
 */
package com.norveza.core.cache;

import com.norveza.model.download.ChapterContentStore;

import java.io.File;

public class CachePathBuilder {

    private static int cacheCounter;

    public static String buildSqcPath(String bookId, String userId, String chapterId) {
        // CHAPTER_DIR is joined with no separator added. With "/" as the separator, book b1, user
        // u2 and chapter c3 give CHAPTER_DIR + "b1/u2/c3.sqc".
        return ChapterContentStore.CHAPTER_DIR + bookId + File.separator + userId + File.separator + chapterId + ".sqc";
    }

}
