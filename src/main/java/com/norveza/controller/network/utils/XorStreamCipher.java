/*
 * Scrambles bytes into a framed format and back. encryptWithVersion writes three fixed marker
 * bytes, a version byte and four bytes taken from a time-seeded Random. It then XORs each payload
 * byte with an 8-byte rolling key and appends two check bytes. decrypt rebuilds the same rolling
 * key from the built-in key table and those four header bytes, so it needs no other input. It then
 * undoes the XOR in place and compares the check bytes. The two methods must keep identical
 * key-stepping arithmetic, or decrypt reports a mismatch.
 */
package com.norveza.controller.network.utils;

import java.util.Random;

public class XorStreamCipher {
    private static final int[] encryptKey = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] decryptKey = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static final byte[] encrypt(byte[] origData) {
        return encryptWithVersion(1, origData);
    }

    // Output layout: 3 magic bytes, version byte, 4 random key bytes, payload, 2 checksum bytes
    public static final byte[] encryptWithVersion(int version, byte[] origData) {
        int[] encKeyStart = new int[8];
        System.arraycopy(encryptKey, 0, encKeyStart, 0, 8);
        int[] encKeyOffset = new int[8];
        System.arraycopy(encryptKey, 8, encKeyOffset, 0, 8);
        byte[] streamKey = new byte[8];
        int randomInt = new Random(System.currentTimeMillis()).nextInt();
        streamKey[0] = (byte) ((randomInt >> 24) & 255);
        streamKey[1] = (byte) ((randomInt >> 16) & 255);
        streamKey[2] = (byte) ((randomInt >> 8) & 255);
        streamKey[3] = (byte) (randomInt & 255);
        // The last four stream bytes are derived from the first four by fixed offsets, so only
        // four bytes need to travel in the header.
        streamKey[4] = (byte) ((streamKey[0] + 87) % 256);
        streamKey[5] = (byte) ((streamKey[1] + 29) % 256);
        streamKey[6] = (byte) ((streamKey[2] + 171) % 256);
        streamKey[7] = (byte) ((streamKey[3] + 148) % 256);
        int origDataLength = origData.length;
        // The output is always 10 bytes longer than the input. For a 5-byte input, that gives 15
        // bytes: header at 0 to 7, payload at 8 to 12, check bytes at 13 and 14.
        byte[] encryptData = new byte[(origDataLength + 10)];
        // decrypt matches these three bytes exactly and returns -2 for anything else.
        encryptData[0] = (byte) 109;
        encryptData[1] = (byte) 57;
        encryptData[2] = (byte) 48;
        encryptData[3] = (byte) version;
        encryptData[4] = streamKey[0];
        encryptData[5] = streamKey[1];
        encryptData[6] = streamKey[2];
        encryptData[7] = streamKey[3];
        int authCodeInt = 0;
        for (int i = 0; i < origDataLength; i++) {
            int keyIndex = i % 8;
            // The rolling key steps before the first byte and again every 8 bytes, each slot
            // adding its offset and stream byte. Because Java's % keeps the sign of a negative
            // sum, slots can go negative, and decrypt reproduces the same values.
            if (keyIndex == 0) {
                encKeyStart[0] = ((encKeyStart[0] + encKeyOffset[0]) + streamKey[0]) % 256;
                encKeyStart[1] = ((encKeyStart[1] + encKeyOffset[1]) + streamKey[1]) % 256;
                encKeyStart[2] = ((encKeyStart[2] + encKeyOffset[2]) + streamKey[2]) % 256;
                encKeyStart[3] = ((encKeyStart[3] + encKeyOffset[3]) + streamKey[3]) % 256;
                encKeyStart[4] = ((encKeyStart[4] + encKeyOffset[4]) + streamKey[4]) % 256;
                encKeyStart[5] = ((encKeyStart[5] + encKeyOffset[5]) + streamKey[5]) % 256;
                encKeyStart[6] = ((encKeyStart[6] + encKeyOffset[6]) + streamKey[6]) % 256;
                encKeyStart[7] = ((encKeyStart[7] + encKeyOffset[7]) + streamKey[7]) % 256;
            }
            int value = origData[i] & 255;
            encryptData[i + 8] = (byte) ((value ^ encKeyStart[keyIndex]) & 255);
            // The check value is the XOR of all plaintext bytes, from 0 to 255; an empty input
            // leaves it 0.
            authCodeInt ^= value;
        }
        // The two check bytes mix the check value with the first two slots of the final rolling
        // key, so they also depend on the key step reached.
        int checksumOffset = origDataLength + 8;
        encryptData[checksumOffset] = (byte) ((encKeyStart[0] ^ authCodeInt) & 255);
        encryptData[checksumOffset + 1] = (byte) ((authCodeInt ^ encKeyStart[1]) & 255);
        return encryptData;
    }

    // Decrypts the payload in place; returns 0 on success, -1 for null, -2 for bad header, -3 for checksum mismatch
    public static final int decrypt(byte[] encryptedData) {
        if (encryptedData == null) {
            return -1;
        }
        int encryptedDataLen = encryptedData.length;
        // Ten bytes is the smallest valid frame, a header and check bytes around an empty payload.
        if (encryptedDataLen < 10 || encryptedData[0] != 109 || encryptedData[1] != 57 || encryptedData[2] != 48) {
            return -2;
        }
        int[] decKeyStart = new int[8];
        System.arraycopy(decryptKey, 0, decKeyStart, 0, 8);
        int[] decKeyOffset = new int[8];
        System.arraycopy(decryptKey, 8, decKeyOffset, 0, 8);
        byte[] streamKey = new byte[8];
        streamKey[0] = encryptedData[4];
        streamKey[1] = encryptedData[5];
        streamKey[2] = encryptedData[6];
        streamKey[3] = encryptedData[7];
        streamKey[4] = (byte) ((streamKey[0] + 87) % 256);
        streamKey[5] = (byte) ((streamKey[1] + 29) % 256);
        streamKey[6] = (byte) ((streamKey[2] + 171) % 256);
        streamKey[7] = (byte) ((streamKey[3] + 148) % 256);
        int value = 0;
        // Starting at 8 makes i % 8 equal the 0-based payload index modulo 8, so the key steps
        // line up with encryption.
        for (int i = 8; i < encryptedDataLen - 2; i++) {
            int keyIndex = i % 8;
            if (keyIndex == 0) {
                decKeyStart[0] = ((decKeyStart[0] + decKeyOffset[0]) + streamKey[0]) % 256;
                decKeyStart[1] = ((decKeyStart[1] + decKeyOffset[1]) + streamKey[1]) % 256;
                decKeyStart[2] = ((decKeyStart[2] + decKeyOffset[2]) + streamKey[2]) % 256;
                decKeyStart[3] = ((decKeyStart[3] + decKeyOffset[3]) + streamKey[3]) % 256;
                decKeyStart[4] = ((decKeyStart[4] + decKeyOffset[4]) + streamKey[4]) % 256;
                decKeyStart[5] = ((decKeyStart[5] + decKeyOffset[5]) + streamKey[5]) % 256;
                decKeyStart[6] = ((decKeyStart[6] + decKeyOffset[6]) + streamKey[6]) % 256;
                decKeyStart[7] = ((decKeyStart[7] + decKeyOffset[7]) + streamKey[7]) % 256;
            }
            // value2 may carry sign-extended high bits, but storage masks them and the check
            // compares only the low 8 bits.
            int value2 = encryptedData[i] ^ decKeyStart[keyIndex];
            encryptedData[i] = (byte) (value2 & 255);
            value ^= value2;
        }
        // On -3 the payload has already been overwritten, so the array no longer holds the
        // original ciphertext.
        return (encryptedData[encryptedDataLen - 2] == (byte) ((decKeyStart[0] ^ value) & 255) && encryptedData[encryptedDataLen - 1] == (byte) ((decKeyStart[1] ^ value) & 255)) ? 0 : -3;
    }
}
