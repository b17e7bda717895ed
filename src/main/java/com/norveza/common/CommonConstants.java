/*
 * Holds shared storage paths and the fixed messages for books that fail to open.
 */
package com.norveza.common;

import com.norveza.model.download.ChapterContentStore;
import com.norveza.support.global.storage.StoragePaths;

public class CommonConstants {
    public static final String chapterDir = StoragePaths.getCachePath("chapter");
    /**
     * Same string as chapterDir, so both names point to one directory.
     */
    public static final String chapterDirAlias = chapterDir;
    public static final String bookDir = ChapterContentStore.CHAPTER_DIR;
    /**
     * Each message's index is its position in the array. The first four ask whether to delete the
     * book; the last asks the user to change the system font.
     */
    public static final String[] errorMessages = new String[]{
            "书籍格式有误无法阅读，是否删除该书籍？",
            "书籍不存在，是否删除该书籍？",
            "书籍内容为空，是否删除该书籍？",
            "书籍打开失败，是否删除该书籍？",
            "初始化引擎失败，可能是不支持您正在使用的手机字体，请在系统设置中更换手机字体再试。如果依然不支持，请将问题反馈给我们，谢谢！"
    };

}
