/*
 * Holds font lookup constants. FONT_PATHS lists absolute candidate files, each joined from a
 * system font directory and a file name with File.separator, and covers both theme and system
 * directories. The remaining arrays hold bare file names with no directory, for Latin and
 * monospace faces, while cjkFontNames holds a lowercase family name rather than a file name.
 */
package com.norveza.android.reader.contants;

import java.io.File;

public class FontPathConfig {

    /**
     * Entries are in a fixed order, and the array is public and mutable, so any caller can reorder
     * or replace them.
     */
    public static final String[] FONT_PATHS = {
            "/data/system/theme/fonts" + File.separator + "DroidSansFallback.ttf",
            "/data/system/theme/fonts" + File.separator + "Miui-Regular.ttf",
            "/system/fonts" + File.separator + "Miui-Regular.ttf",
            "/system/fonts" + File.separator + "DroidSansFallback.ttf",
            "/system/fonts" + File.separator + "DroidSansFallbackMiuiMissing.ttf",
            "/system/fonts" + File.separator + "NotoSansCJK.ttc",
            "/system/fonts" + File.separator + "NotoSansCJKsc-Regular.otf",
            "/system/fonts" + File.separator + "NotoSansCJK-Regular.ttc",
            "/system/fonts" + File.separator + "NotoSansHans-Regular.otf",
            "/system/fonts" + File.separator + "NotoSansSC-Regular.otf",
            // Fonts for huawei phone
            "/system/fonts" + File.separator + "HwChinese-Regular.ttf",
            // Fonts for vivo phone
            "/system/fonts" + File.separator + "VivoFont.ttf",
            "/system/fonts" + File.separator + "NotoSansCJKtc-Regular.otf",
            "/system/fonts" + File.separator + "NotoSansHant-Regular.otf"};

    public static final String[] cjkFontNames = {
            "noto sans cjk jp"
    };

    public static final String[] latinFontFiles = {
            "NotoSans-Regular.ttf",
            "DroidSans.ttf",
            "NotoSerif-Regular.ttf",
            "DroidSerif-Regular.ttf",
            "Roboto-Regular.ttf"
    };

    public static final String[] monoFontFiles = {
            "DroidSansMono.ttf"
    };
}
