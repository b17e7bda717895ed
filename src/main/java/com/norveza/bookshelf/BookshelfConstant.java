/*
 * Shared bookshelf constants: an enum that recognises local book files by their lowercase file
 * suffix, and cover margins and padding converted from dp to pixels once, when the class loads,
 * using the application context.
 */
package com.norveza.bookshelf;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 书架公用常量
 */
public class BookshelfConstant {

    public enum LocalBookTypeEnum {
        TXT("TXT", ".txt"), UMD("UMD", ".umd");

        //类型的名字
        private String typeName;
        //类型后缀
        private String endWith;

        /**
         * Each constant pairs a display name with the suffix that the string check below matches
         * against.
         */
        private LocalBookTypeEnum(String typeName, String endWith) {
            this.typeName = typeName;
            this.endWith = endWith;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getEndWith() {
            return endWith;
        }

        /**
         * This is an overload taking a String, not an override of Object.equals. It matches a file
         * name by suffix and ignores case, so "Novel.TXT" becomes "novel.txt" and matches TXT but
         * not UMD; null gives false.
         */
        public boolean equals(String str) {
            if (str == null) {
                return false;
            }

            boolean result = str.toLowerCase().endsWith(getEndWith());
            return result;
        }
    }

    /**
     * 网络封面默认间隔 4
     */
    public static final int MARGIN_SMALL_PX = DisplayUtils.dip2px(AppContextHolder.getApplication(),
            4F);

    /**
     * 网络封面默认间隔 与 280宽度的比率
     */
    public static final float MARGIN_SMALL_RATIO = DisplayUtils.dip2px(AppContextHolder.getApplication(),
            4F) * 1F / 280F;


    /**
     * 本地封面默认间隔 5
     */
    public static final int MARGIN_LARGE_PX = DisplayUtils.dip2px(AppContextHolder.getApplication(),
            5F);

    /**
     * 本地封面默认边距 padding 5
     */
    public static final int PADDING_LARGE_PX = DisplayUtils.dip2px(AppContextHolder.getApplication(),
            5F);
}
