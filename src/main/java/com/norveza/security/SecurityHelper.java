package com.norveza.security;

import com.norveza.controller.network.utils.M9Util;

/**
 * 服务端下发和上报数据的 m9 编解码（见 {@link M9Util}）
 */
public class SecurityHelper {

    /** m9 编码，不做 URL 编码 */
    public static String encode(String src) {
        return M9Util.m9EncodeWithoutUrlEncode(src);
    }

    /** m9 编码并 URL 编码，用于已编码的请求参数 */
    public static String encrypt(String src) {
        return M9Util.m9Encode(src);
    }

    /** 书籍 id 的 m9 编码 */
    public static String encodeId(String id) {
        return M9Util.m9EncodeWithoutUrlEncode(id);
    }

    public static String decode(String src) {
        return M9Util.m9decode(src);
    }

    public static String decrypt(String src) {
        return M9Util.m9decode(src);
    }
}
