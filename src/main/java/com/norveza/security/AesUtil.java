package com.norveza.security;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加密；key 和 iv 取 UTF-8 字节，不足 16 字节补 0，多则截断
 */
public class AesUtil {

    private static final String DEFAULT_KEY = "YOUR_AES_KEY_16B";

    /**
     * 用默认 key（iv 同 key）加密，结果为十六进制文字；失败时为 ""
     */
    public static String aesEncryptHex(String data, boolean upperCase) {
        try {
            byte[] encrypted = aesEncryptBytes(DEFAULT_KEY, DEFAULT_KEY, data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : encrypted) {
                sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] aesEncryptBytes(String key, String iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(to16(key), "AES"), new IvParameterSpec(to16(iv)));
        return cipher.doFinal(data);
    }

    private static byte[] to16(String text) {
        byte[] out = new byte[16];
        if (text != null) {
            byte[] src = text.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(src, 0, out, 0, Math.min(16, src.length));
        }
        return out;
    }
}
