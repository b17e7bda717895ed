package com.bravadex.android.core.imageloader;

/**
 * 图片库的全局开关。
 */
public class Constants {
    public static boolean DEBUG = false;
}
