package com.norveza.router;

/**
 * Both values are fixed at class load, so RouterConfig.init must run first.
 */
public class SchemeConfig {
    /**
     * Scheme协议头 - scheme://
     */
    public static final String scheme = RouterConfig.getScheme();

    /**
     * Scheme协议 - 页面跳转前缀
     * 示例前缀 - scheme://page=
     */
    public static final String pageUrlPrefix = scheme + "://page=";
}
