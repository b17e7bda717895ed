/*
 * Computes MD5 hex digests of file contents and of Android package signatures, plus a decimal
 * CRC32 of a string. The static block fills a lowercase hex table and creates one shared MD5
 * digest. getFileMd5 locks that shared digest while using it, whereas getSignaturesMd5 makes its
 * own. Every digest byte becomes two hex characters through the same table.
 */
package com.ali.money.shield.mssdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class Md5Util {
    static char[] HEX_DIGITS = new char[16];
    protected static MessageDigest digest = null;
    static {
        HEX_DIGITS[0] = '0';
        HEX_DIGITS[1] = '1';
        HEX_DIGITS[2] = '2';
        HEX_DIGITS[3] = '3';
        HEX_DIGITS[4] = '4';
        HEX_DIGITS[5] = '5';
        HEX_DIGITS[6] = '6';
        HEX_DIGITS[7] = '7';
        HEX_DIGITS[8] = '8';
        HEX_DIGITS[9] = '9';
        HEX_DIGITS[10] = 'a';
        HEX_DIGITS[11] = 'b';
        HEX_DIGITS[12] = 'c';
        HEX_DIGITS[13] = 'd';
        HEX_DIGITS[14] = 'e';
        HEX_DIGITS[15] = 'f';

        try {
            // If MD5 is unavailable the error is only logged and digest stays null.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        	SdkLogger.logError("MS-SDK" , "not support MD5Util");
        }
    }

    public static String getFileMd5(File file) throws IOException {

        long start = System.currentTimeMillis();

        InputStream in = new FileInputStream(file);
        byte[] bs = new byte[1024];
        int i = 0;
        String md5Str;
        try {
        // Locking the shared digest keeps concurrent callers from mixing their data into one hash.
        synchronized (digest) {
            try {
            while (true) {
                int len = in.read(bs);
                // read returns -1 at end of stream, so an empty file leaves at once and yields the
                // MD5 of no bytes.
                if (len <= 0)
                    break;
                digest.update(bs, 0, len);
                i++;
                // After every 1024 reads of up to 1024 bytes each, so at most 1 MiB, the thread
                // yields.
                if (1024 == i) {
                    Thread.yield();
                    i = 0;
                }
            }
            } catch (IOException e) {
                // Resetting drops the partial data so the next user of the shared digest starts
                // clean.
                digest.reset();
                throw e;
            }
            in.close();
            // digest() also resets the digest, leaving it ready for the next file.
            md5Str = bytesToHex(digest.digest());
        }
        } finally {
            in.close();
        }
        long end = System.currentTimeMillis();
        
        SdkLogger.logInfo("MS-SDK" , "MD5Util.getFileMD5String cost: "
                + (end - start) + "ms");
        return md5Str;
    }

    public static String getCrc32(String str) {
        CRC32 crc = new CRC32();
        // getBytes uses the platform default charset, and the unsigned 32-bit CRC is returned as
        // decimal text.
        crc.update(str.getBytes());
        return String.valueOf(crc.getValue());
    }

    public static String toHexString(byte[] byteArray) {
        final StringBuilder hexString = new StringBuilder(byteArray.length * 2);
        for (int i = 0; i < byteArray.length; i++) {
            // Masking before the shift stops sign extension: byte 0xAB (-85) gives 'a' then 'b'.
            hexString.append(HEX_DIGITS[(byteArray[i] & 0xf0) >>> 4]);
            hexString.append(HEX_DIGITS[byteArray[i] & 0x0f]);
        }

        return hexString.toString();
    }

    private static String toHexRange(byte[] bytes, int pos, int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        final int end = pos + len;
        for (int i = pos; i < end; i++)
            appendHexByte(bytes[i], sb);

        return sb.toString();
    }

    private static void appendHexByte(byte b, StringBuffer sb) {
        char high = HEX_DIGITS[(b & 0xf0) >> 004];
        char low = HEX_DIGITS[b & 0x0f];
        sb.append(high).append(low);
    }

    private static String bytesToHex(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }
    
    
    public static String getSignaturesMd5(android.content.pm.Signature[] signatures) {
		MessageDigest digest = null;
		
		try {
			digest = MessageDigest.getInstance("MD5");
			// Signatures are fed in array order, so the same set in another order hashes
			// differently; a null array yields the MD5 of no bytes.
			if (signatures != null) {
				for (android.content.pm.Signature sig : signatures) {
					byte[] bytes = sig.toByteArray();
					digest.update(bytes);
				}
			}
			return toHexString(digest.digest());
		} catch (Exception ex) {
			return "";
		}
	}
}
