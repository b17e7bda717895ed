/*
 * RSA-encrypts request payloads chunk by chunk with a built-in public key. The result is the body
 * HcPacketUtil sends when encryption is on and no external helper is set. getChunkCount uses the
 * same 117-byte chunk size, so the chunk count in the header matches the number of chunks written.
 */
package com.elravo.adn.huichuan.net;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.util.ArrayList;

import javax.crypto.Cipher;

public class RsaEncryptor {
    private static final int RSA_CHUNK_SIZE = 117; // 1024 bits 的公钥使用 PKCS1 填充时，单次最多加密 128-11 = 117 字节
    private static final String PUBLIC_KEY_BASE64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgfl9o6TcF+h8j5IaBvBcLc8ZCOq38gmGLL/9d49Y0XxFsMBJCrzaDqaikKmjkg08zSwebsM0mAiW0FCFk6pkAsHj/3Q2LUyt37jS86Xg59JoPgqvUHIa9DJEwzXklCdtKPPVEXYPpZBubG4LYpx71T8cD8B/q4Ug+jQlTZOt4OQIDAQAB";

    /**
     * 分片进行 RSA 加密，每个分片写入 2 字节标记、2 字节密文长度和密文
     */
    public static byte[] rsaEncrypt(byte[] dataToEnc) {
        byte[] total = null;
        // If the key cannot be parsed, the plaintext comes back unchanged and goes out
        // unencrypted.
        PublicKey publicKey = CodecUtil.parsePublicKey(PUBLIC_KEY_BASE64.getBytes());
        if (publicKey == null) {
            return dataToEnc;
        }
        try {
            int copyPos = 0;
            int dataLen = dataToEnc.length;
            byte[] dataBuffer = new byte[2];

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            ByteArrayOutputStream to = new ByteArrayOutputStream();

            int restLength;
            int index = 0;
            // For 250 bytes, the chunks are 117, 117 and 16 bytes at offsets 0, 117 and 234. Empty
            // input skips the loop and yields an empty array.
            while ((restLength = dataLen - copyPos) > 0) {
                int copyBytes = Math.min(restLength, RSA_CHUNK_SIZE);
                to.write(new byte[]{1, 2}, 0, 2);

                // Each chunk is encrypted on its own. Its ciphertext length depends on the key,
                // not on copyBytes, and is written as 2 big-endian bytes before it.
                byte[] codeBuffer = cipher.doFinal(dataToEnc, copyPos, copyBytes);

                ArrayList<Byte> lengthBytes = HcPacketUtil.intToBytes(codeBuffer.length, 2);
                for (int pos = 0; pos < 2; ++pos)
                    dataBuffer[pos] = lengthBytes.get(pos);

                to.write(dataBuffer, 0, 2);

                to.write(codeBuffer, 0, codeBuffer.length);

                ++index;
                copyPos = index * RSA_CHUNK_SIZE;
            }
            total = to.toByteArray();
            to.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null after any exception, which buildRequestBody reports as the encryption error.
        return total;
    }

    public static int getChunkCount(byte[] data) {
        if (data == null) {
            return 0;
        }

        // 0 bytes gives 0, 117 gives 1 and 118 gives 2, matching the loop in rsaEncrypt.
        return (int) Math.ceil(data.length / (double) RSA_CHUNK_SIZE);
    }
}
