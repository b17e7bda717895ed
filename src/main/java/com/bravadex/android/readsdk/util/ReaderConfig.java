/*
 * Shared reader defaults: ARGB colors parsed once at class load for background, body text, title,
 * footer and note underlines, an ordered list of font file names, and a one-decimal number format.
 */
package com.bravadex.android.readsdk.util;

import android.graphics.Color;

import java.text.DecimalFormat;

public class ReaderConfig {
    /**
     * 默认背景色
     */
    public static final int DEFAULT_BG_COLOR = Color.parseColor("#fff6f6f6");


    /**
     * 默认文字颜色
     */
    public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#ff333333");


    /**
     * 默认标题颜色
     */
    public static final int DEFAULT_TITLE_COLOR = Color.parseColor("#ff333333");



    /**
     * 默认页脚颜色
     */
    public static final int DEFAULT_FOOTER_COLOR = Color.parseColor("#ff333333");

    /**
     * 默认笔记划线颜色
     */
    public static final int DEFAULT_MARK_COLOR = Color.parseColor("#ff333333");

    public static final String[] FONT_FILE_NAMES = new String[]{
            "NotoSans-Regular.ttf",
            "DroidSans.ttf",
            "NotoSerif-Regular.ttf",
            "DroidSerif-Regular.ttf",
            "Roboto-Regular.ttf"
    };

    /**
     * Prints at least one integer digit and exactly one decimal: 12.34 gives "12.3", 0.5 gives
     * "0.5".
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.0");

}
