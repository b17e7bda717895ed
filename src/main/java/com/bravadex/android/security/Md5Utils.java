/*
 * Computes MD5 digests as hex strings, either of a string's UTF-8 bytes or of a file's bytes read
 * in 1 KB chunks. Both paths pass the 16-byte digest to bytesToHex with an empty separator, giving
 * 32 hex characters, lower case unless asked. An empty input, a missing file or a digest failure
 * returns null after printing any stack trace, so callers must check for null.
 */
package com.bravadex.android.security;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5 工具类
 */

public class Md5Utils {
    /**
     * md5摘要，结果为小写
     * @param data 要计算的内容
     */
    public static String md5(String data) {
        return md5Hex(data, false);
    }

    /**
     * md5摘要
     * @param data 要计算的内容
     * @param isUpperCase 是否为大写
     */
    public static String md5Hex(String data, boolean isUpperCase) {
        // A null or empty string returns null, not the digest of empty input.
        if(TextUtils.isEmpty(data)) {
            return null;
        }
        String hexString = null;
        try {
            byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(bytes);
            byte[] md5Bytes = md.digest();
            hexString = bytesToHex(md5Bytes,"",isUpperCase);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexString;
    }

    /**
     * 获取文件的md5值
     * @param file 文件
     * @param isUpperCase md5结果字符串是否为大写
     */
    public static String fileMd5(File file,boolean isUpperCase){
        String md5 = null;
        FileInputStream inputStream = null;
        // Returning here, before any stream is opened, leaves the finally block nothing to close.
        if (!file.exists()){
            return null;
        }
        byte[] buffer = new byte[1024];
        int len;
        try {
            inputStream = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The last read may fill only part of the buffer, so only len bytes are fed to the
            // digest.
            while ((len = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            byte[] md5Bytes = digest.digest();
            md5 = bytesToHex(md5Bytes,"",isUpperCase);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return md5;
    }

    public static String bytesToHex(byte[] bytes, String separator, boolean isUpperCase) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking turns the signed byte into 0..255, so byte -1 gives "ff" rather than
            // "ffffffff".
            String hex = Integer.toHexString(b & 0xFF);
            if(isUpperCase){
                hex = hex.toUpperCase();
            }
            // Values below 16 get a leading zero, so 0x0A becomes "0a" and each byte always takes
            // two characters.
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
            // The separator also follows the last byte.
            sb.append(separator);
        }
        return sb.toString();
    }
}
