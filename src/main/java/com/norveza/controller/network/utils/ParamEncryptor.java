package com.norveza.controller.network.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求参数的加密与编码
 */
public class ParamEncryptor {

    /**
     * m9 编码并 URL 编码，可直接作为已编码的表单值
     */
    public static String encrypt(String value) {
        return M9Util.m9Encode(value);
    }

    /**
     * URL 编码，null 当作 ""
     */
    public static String encodeValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
