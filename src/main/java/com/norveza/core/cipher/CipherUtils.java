package com.norveza.core.cipher;

/**
 * 章节缓存文件的字节变换：逐字节与 key 异或，原地进行，再做一次即还原
 */
public class CipherUtils {

    public static void transform(byte[] data, char key) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key);
        }
    }
}
