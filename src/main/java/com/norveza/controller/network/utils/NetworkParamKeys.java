/*
 * Holds a list of reserved parameter names and a request-tag lookup that returns an empty string
 * for any input.
 */
package com.norveza.controller.network.utils;

import com.norveza.controller.network.data.RequestParams;

/**
 * 网络请求参数相关的工具类
 */
public class NetworkParamKeys {

    /**
     * 内置参数列表
     */
    private final static String[] reservedKeys = {
            "sign",
            "key",
            "_public",
            "_reqid",
            "_beta",
            "_",
            "X-NEBULAXMLHTTPREQUEST",
            "callbackUrl"
    };

    /**
     * 根据请求参数获得请求的tag，目前始终返回空字符串
     *
     * @param param 请求的参数
     * @return 空字符串
     */
    public static String getRequestTag(RequestParams param){

        // The argument is not read, so any request, null included, gets the empty string.
        return "";
    }
}
