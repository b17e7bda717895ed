package com.bravadex.android.ad.tt;

/**
 * 穿山甲组件
 */
public class Constants {
    /**
     * 模板渲染
     */
    public static final int AD_DRAW_TYPE_TEMP = 1;

    /**
     * 非模板渲染
     */
    public static final int AD_DRAW_TYPE_UN_TEMP = 2;
}
