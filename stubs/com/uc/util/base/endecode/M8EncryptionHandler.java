package com.uc.util.base.endecode;

import java.io.InputStream;

/**
 * Stand-in for the maker's M8 file cipher (com.uc.util.base.endecode), which hides what it stores
 * from a reader. No working cipher is written: encoding yields no bytes and decoding yields nothing,
 * so callers fall back to reading the value afresh.
 */
public class M8EncryptionHandler {

    public static final int LOCAL_M8_KEY = 0;

    public static byte[] m8Encode(byte[] data, int key) {
        return new byte[0];
    }

    public static String m8DecodeStrFromFile(InputStream in) {
        return null;
    }
}
