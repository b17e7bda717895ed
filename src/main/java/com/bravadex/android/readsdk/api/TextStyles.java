/*
 * Holds bit flags for text style and alignment that can be combined with bitwise OR.
 */
package com.bravadex.android.readsdk.api;

/**
 * 文本类型，加粗，斜体，下划线
 */
public class TextStyles {

    /**
     * 文本样式标志位
     */
    public static class TextStyle {
        public static int BOLD = 1 << 0;
        /**
         * ITALIC uses bit 1 and UNDERLINE bit 2, so BOLD|ITALIC is 3 and BOLD|UNDERLINE is 5.
         */
        public static int UNDERLINE = 1 << 2;
        public static int ITALIC = 1 << 1;
        public static int ALIGN_RIGHT = 1 << 3;
        public static int ALIGN_CENTER = 1 << 4;
        public static int ALIGN_JUSTIFY = 1 << 5;
    }
}
