/*
 * Computes MD5 digests of strings as hex text: md5Hex hashes the UTF-8 bytes of its input, and
 * toHexString renders each digest byte as two hex digits.
 */
package com.norveza.controller.network.utils;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5相关工具类,用于从String转成Md5字符串
 * 
 */
public class Md5Utils {

    /**
     * 将字符串转换成Md5的字符串(32位小写)
     * 
     * @param str
     *            待转换的字符串
     * @return 转换好的字符串
     */
    public static String md5(final String str) {
        return md5Hex(str, false);
    }

    /**
     * md5计算，可以控制大小写
     *
     * @param data     数据
     * @param useUpper 是否使用大写
     * @return        计算结果
     */
    public static String md5Hex(final String data, final boolean useUpper) {
        // Null or empty input returns null rather than the digest of an empty string.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        byte[] bResult;
        try {
            final byte[] bText = data.getBytes(Charset.forName("UTF-8"));
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(bText);
            bResult = digest.digest();
            // The 16-byte digest becomes 32 characters because the separator is empty.
            return toHexString(bResult, "", useUpper);

        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将字节转换为16进制的字符串
     *
     * @param b         待转换的byte数组
     * @param separator 分隔符
     * @param isUpper   是否大写
     * @return 转换好的字符串
     */
    public static String toHexString(final byte[] b, final String separator, final boolean isUpper) {
        final StringBuilder hexString = new StringBuilder();

        for (final byte value : b) {
            // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff" instead
            // of "ffffffff".
            String result = Integer.toHexString(value & 0xFF);
            if (isUpper) {
                result = result.toUpperCase();
            }
            // Single digits are padded, so byte 10 gives "a" and is written as "0a".
            if (result.length() == 1) {
                hexString.append("0");
            }
            // The separator follows every byte, the last one included, so a separator of ":" would
            // give "0a:ff:".
            hexString.append(result).append(separator);
        }
        return hexString.toString();
    }

}
