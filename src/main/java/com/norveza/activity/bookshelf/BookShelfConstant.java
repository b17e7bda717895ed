/*
 * Holds shelf-wide constants: the local book formats recognised by file extension, cover and
 * spacing ratios, count caps and margins. The pixel sizes are converted from dp once, when the
 * class is first loaded, using the application context.
 */
package com.norveza.activity.bookshelf;

import com.bravadex.android.utils.DisplayUtils;

/**
 * Description:   书架中相关视图的常量值
 */
public class BookShelfConstant {

    /**
     * 本地书籍格式类型
     */
    public enum LocalBookTypeEnum {
        // 文本书(TXT)
        TXT("TXT", ".txt"),
        // 电子书（EPUB）
        EPUB("EPUB", ".epub"),
        // 超媒体类文件(UMD)
        UMD("UMD", ".umd");
        private String typeName;
        private String endWith;

        LocalBookTypeEnum(String typeName, String endWith) {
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
         * Overloads rather than overrides Object.equals and matches by suffix after lowercasing
         * the path, so "Novel.TXT" becomes "novel.txt" and matches TXT; a null path gives false.
         */
        public boolean equals(String filePath) {
            if (filePath == null) {
                return false;
            }
            String endText = filePath.toLowerCase();
            return endText.endsWith(getEndWith());
        }

    }

    /*
    封面图片 与 View的比例
     */
    public static final float COVER_RATIO = 0.784f;
    public static final float COVER_ASPECT = 2.3076923f;
    /*
    最大显示数值
     */
    public static final int MAX_COUNT = 99;
    /*
    最大显示数值
     */
    public static final String MAX_COUNT_TEXT = "99";


    /*
    默认View的缩放尺寸
     */
    public static final float SCALE_SMALL = 0.44444445f;
    /*
    正常View的缩放尺寸
     */
    public static final float SCALE_NORMAL = 1.0f;
    /*
    默认每个封面 小图片间距尺寸
     */
    public static final int PADDING_SMALL_DP = DisplayUtils.dip2px(com.norveza.android.app.BaseApplication.getAppContext(), 4);
    /*
    默认每个封面 Margin间距 占View宽度 比例
     */
    public static final float SPACING_RATIO = PADDING_SMALL_DP * 1.0f / 280.0f;
    /*
    书架 不同模式的Margin边距尺寸
     */
    public static final int TOP_MARGIN_DP = DisplayUtils.dip2px(com.norveza.android.app.BaseApplication.getAppContext(), 5);
    /**
     * Like the other dp-based fields, this is computed during class initialization, so the
     * application context must already be available when any member of this class is first used.
     */
    public static final int BOTTOM_MARGIN_DP = DisplayUtils.dip2px(com.norveza.android.app.BaseApplication.getAppContext(), 5);
    /*
    默认模式
     */
    public static final int DEFAULT_MODE = 1;

}
