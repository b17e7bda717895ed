package com.norveza.comment;

import com.bravadex.android.utils.SharedPrefsUtils;

/**
 * 书评草稿：未发表的内容和评分，离开写书评页时保存，再次进入时恢复
 */
public class CommentDraft {

    private static final String PREFS = "book_comment_draft";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_RATING = "rating";

    public static String getCommentContent() {
        return SharedPrefsUtils.getString2(PREFS, KEY_CONTENT, "");
    }

    public static void setCommentContent(String content) {
        SharedPrefsUtils.putString(PREFS, KEY_CONTENT, content);
    }

    /** 没有保存过评分时为满分5分 */
    public static float getSavedRating() {
        return SharedPrefsUtils.getFloat2(PREFS, KEY_RATING, 5.0f);
    }

    public static void saveRating(float rating) {
        SharedPrefsUtils.putFloat(PREFS, KEY_RATING, rating);
    }
}
