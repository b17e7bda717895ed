package com.norveza.image.browser;

/**
 * 启动参数
 */
public class LaunchParams {

    /**
     * 浏览模式
     */
    public enum BrowseMode {

        /**
         * 预览模式
         */
        PREVIEW,

        /**
         * 详情模式
         */
        DETAILS,
    }

    /**
     * 图片打开过渡动画
     */
    public enum OpenType {
        /**
         * New transitions must be added after these, or existing constants change ordinal.
         */
        LEFTRIGHT,
        FADE,
    }


}
