package com.norveza.controller.network.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The app's m9 request/response encoding, used by the app and by the server stand-in alike.
 * <p/>
 * Wire form of an m9 text: Base64 of {@link XorStreamCipher#encrypt} over the UTF-8 bytes.
 * <ul>
 * <li>{@link #m9EncodeWithoutUrlEncode(String)}: text -> m9 text (a form field sent as is, or a body)</li>
 * <li>{@link #m9Encode(String)}: the same, then URL-encoded (a form field sent already encoded)</li>
 * <li>{@link #m9decode(String)}: m9 text -> text; {@link #m9Decode(byte[])}: an m9 body -> text</li>
 * </ul>
 * The boolean variants take {@code wrap}: Base64 with line breaks (as android.util.Base64.DEFAULT).
 * Decoding answers "" for empty input, bad Base64, a bad header or a failed checksum.
 */
public class M9Util {

    public static String m9EncodeWithoutUrlEncode(String src) {
        return m9EncodeWithoutUrlEncode(src, false);
    }

    public static String m9EncodeWithoutUrlEncode(String src, boolean wrap) {
        if (src == null) {
            return "";
        }
        byte[] encrypted = XorStreamCipher.encrypt(src.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, wrap ? Base64.DEFAULT : Base64.NO_WRAP);
    }

    public static String m9Encode(String src) {
        return m9Encode(src, false);
    }

    public static String m9Encode(String src, boolean wrap) {
        try {
            return URLEncoder.encode(m9EncodeWithoutUrlEncode(src, wrap), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String m9decode(String src) {
        return m9decode(src, false);
    }

    /**
     * Base64 with or without line breaks decodes alike, so {@code wrap} only pairs this with
     * {@link #m9EncodeWithoutUrlEncode(String, boolean)}.
     */
    public static String m9decode(String src, boolean wrap) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        byte[] data;
        try {
            data = Base64.decode(src, wrap ? Base64.DEFAULT : Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return "";
        }
        if (XorStreamCipher.decrypt(data) != 0) {
            return "";
        }
        // 8 header bytes (magic, version, stream key) before the payload, 2 checksum bytes after
        return new String(data, 8, data.length - 10, StandardCharsets.UTF_8);
    }

    public static String m9Decode(byte[] body) {
        if (body == null || body.length == 0) {
            return "";
        }
        return m9decode(new String(body, StandardCharsets.UTF_8).trim());
    }
}
