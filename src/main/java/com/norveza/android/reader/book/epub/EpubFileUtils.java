/*
 * Builds and checks the on-disk locations of a user's book files: the whole-book file per type and
 * per-chapter encrypted files. Each path is derived from user id, book id and either a type or a
 * chapter index under ReaderConfig's custom directory. The boolean checks look for those files on
 * disk and test pay flag bits for the loaders.
 */
package com.norveza.android.reader.book.epub;

import android.text.TextUtils;

import com.norveza.android.reader.ReaderConfig;

import java.io.File;

public class EpubFileUtils {

    /**
     * Returns null when no file exists at the built path.
     */
    public static String getBookFilePath(String userId, String bookId, String bookType) {
        String bookPath = buildBookFilePath(userId, bookId, bookType);
        if (!new File(bookPath).exists()) {
            return null;
        }
        return bookPath;
    }

    /**
     * Type "1" gives .sepub, "2" gives .tepub, and any other type gives no extension. For example,
     * user u, book b and type "2" give <customDir>/u/b/u_b_2.tepub.
     */
    public static String buildBookFilePath(String userId, String bookId, String bookType) {
        String format = "";
        switch (bookType) {
            case "1":
                format = ".sepub";
                break;
            case "2":
                format = ".tepub";
                break;
            default:
                break;
        }

        String bookFileName = userId + "_" + bookId + "_" + bookType + format;
        return ReaderConfig.getCustomDir() + "/" + userId + "/" + bookId + "/" + bookFileName;
    }

    /**
     * For example, user u, book b and chapter 7 give the file name u_b_7.ec inside getBookDir.
     */
    public static String getEncryptedChapterPath(String userId, String bookId, int chapterIndex) {
        String chapterFileName = userId + "_" + bookId + "_" + chapterIndex + ".ec";
        String bookDir = getBookDir(userId, bookId);
        return bookDir + chapterFileName;
    }

    public static String getBookDir(String userId, String bookId) {
        return ReaderConfig.getCustomDir() + userId + File.separator + bookId + File.separator;
    }

    public static boolean isEncryptedChapterExists(String userId, String bookId, int chapterIndex) {
        String chapterPath = getEncryptedChapterPath(userId, bookId, chapterIndex);
        return new File(chapterPath).exists();
    }

    /**
     * A whole .tepub book counts as local content for every index. Otherwise only the given
     * chapter's .ec file counts.
     */
    public static boolean hasLocalBook(String userId, String bookId, int index) {
        if (!TextUtils.isEmpty(getBookFilePath(userId, bookId, "2"))) {
            return true;
        }
        return isEncryptedChapterExists(userId, bookId, index);
    }

    /**
     * True when the bit with value 2 is clear: flags 2 gives false, flags 1 gives true.
     */
    public static boolean isNotPaidFlag(int flags) {
        return (flags & 2) == 0;
    }

    public static int nextIndex(int offset) {
        return offset + 1;
    }
}
