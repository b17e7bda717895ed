/*
 * Stores the reader skin type and a separate day skin type as ints in shared-preference files
 * named with the current user id, so each user has their own values. Missing values read as 0.
 * isDarkSkin reads the same skin entry as getSkinType and returns true only when it equals 15.
 */
package com.norveza.reader.operate;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.account2.AccountUtil;

/**
 * 皮肤设置
 */
public class ReaderSkinStore {

    public static void setSkinType(int type) {
        SharedPrefsUtils.putInt(getDownloadMaxChapterIdFileName(), "skin", type);
    }

    public static int getSkinType() {
        return SharedPrefsUtils.getInt2(getDownloadMaxChapterIdFileName(), "skin", 0);
    }

    public static void setDaySkinType(int type) {
        SharedPrefsUtils.putInt(getDaySkinKey(), "day_skin", type);
    }

    public static int getDaySkinType() {
        return SharedPrefsUtils.getInt2(getDaySkinKey(), "day_skin", 0);
    }

    public static boolean isDarkSkin() {
        return  SharedPrefsUtils.getInt2(getDownloadMaxChapterIdFileName(), "skin", 0) == 15;
    }

    private static String getDownloadMaxChapterIdFileName() {
        return "key_already_downloaded_max_chapter_id_" + AccountUtil.getCurrentUserId();
    }

    private static String getDaySkinKey() {
        return "_key_skin" + AccountUtil.getCurrentUserId();
    }
}
