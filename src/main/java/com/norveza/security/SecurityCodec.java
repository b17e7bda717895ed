package com.norveza.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 数据的 Base64 编解码，flags 同 {@link Base64}（0 为 DEFAULT，2 为 NO_WRAP）
 */
public class SecurityCodec {

    public static byte[] decode(String src, int flags) {
        return Base64.decode(src, flags);
    }

    public static byte[] encode(byte[] data, int flags) {
        return Base64.encode(data, flags);
    }

    public static String encode(byte[] data, int flags, String charsetName) throws UnsupportedEncodingException {
        return new String(Base64.encode(data, flags), charsetName);
    }

    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
