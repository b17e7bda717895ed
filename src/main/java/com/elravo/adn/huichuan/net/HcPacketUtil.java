/*
 * Frames ad packets as a fixed 16-byte header followed by a payload. The payload is sent plain,
 * RSA-encrypted through RsaEncryptor, or encrypted by an IEncryptHelper taken from the engine's
 * global config. buildPacketHeader and encryptPayload both consult that helper, so the header's
 * type byte follows the same choice as the body. Replies are decoded by skipping 16 bytes and
 * reading the rest as UTF-8.
 */
package com.elravo.adn.huichuan.net;

import com.elravo.api.IEncryptHelper;
import com.elravo.sdk.business.engine.EngineContext;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

class HcPacketUtil {

    private static final int SHORT_LENGTH = 2;
    private static final int INT_LENGTH = 4;

    private static final int HEADER_LENGTH = 16;
    private static final int ZERO_VALUE = 0;
    private static final int MAX_PAYLOAD_SIZE = 64 * 1024;

    /**
     * Example with no helper and encryption on, for a 250-byte payload: 02 02 01 01, chunks 00 03
     * (ceil(250/117)), length 00 00 00 FA, then six zero bytes.
     */
    public static byte[] buildPacketHeader(byte[] payload, boolean isEncrypted) {
        // 16字节头：1字节加密类型，固定的 0x02、0x01、0x01，2字节分片数，4字节原文长度，其余以0填充

        final int chunkCount = RsaEncryptor.getChunkCount(payload);
        byte[] header = new byte[HEADER_LENGTH];
        final int payloadLength = payloadLength(payload);
        // 加密类型：没有外部加密库时按是否加密取 0x02 或 0，否则取加密库提供的类型
        List<Byte> headerByteList = new ArrayList<>(HEADER_LENGTH);
        IEncryptHelper mEncryptHelper = EngineContext.getGlobalConfig().getHcEncryptHelper();
        if (mEncryptHelper == null) {
            if (isEncrypted) {
                headerByteList.add(lowByte(0x02));
            } else {
                headerByteList.add(lowByte(ZERO_VALUE));
            }
        } else {
            // With a helper present, isEncrypted is ignored and the helper's type decides; lowByte
            // keeps only its low 8 bits.
            headerByteList.add(lowByte(mEncryptHelper.getEncryptType()));
        }

        headerByteList.add(lowByte(0x02));
        headerByteList.add(lowByte(0x01));
        headerByteList.add(lowByte(0x01));
        // Both fields are big-endian. A chunk count above 65535 keeps only its low 16 bits.
        headerByteList.addAll(intToBytes(chunkCount, SHORT_LENGTH));
        headerByteList.addAll(intToBytes(payloadLength, INT_LENGTH));
        headerByteList.addAll(intToBytes(0, SHORT_LENGTH));
        headerByteList.addAll(intToBytes(0, INT_LENGTH));

        // The list holds exactly 16 entries (1+3+2+4+2+4), so every header byte is set.
        for (int i = 0; i < HEADER_LENGTH; i++) {
            header[i] = headerByteList.get(i);
        }
        return header;
    }

    private static int payloadLength(byte[] payload) {
        return payload.length;
    }

    private static byte lowByte(int b) {
        return (byte) (b & 0xff);
    }

    /**
     * Writes two lowercase hex digits per byte, so {0x0A, 0xFF} gives "0aff".
     */
    public static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            builder.append(String.format("%02x", data[i]));
        }
        return builder.toString();
    }

    public static byte[] encryptPayload(byte[] jsonBytes, boolean isEncrypted) {
        IEncryptHelper mEncryptHelper = EngineContext.getGlobalConfig().getHcEncryptHelper();

        if (mEncryptHelper == null) {
            // Without a helper, the bundled RSA key is used when isEncrypted is set; otherwise the
            // JSON bytes are returned unchanged.
            return isEncrypted ? RsaEncryptor.rsaEncrypt(jsonBytes) : jsonBytes;
        } else {
            // With a helper, isEncrypted is ignored. Null or empty input returns null, which
            // buildRequestBody treats as failure.
            return jsonBytes == null || jsonBytes.length == 0 ? null : mEncryptHelper.encryptByExternalKey(jsonBytes);
        }
    }

    /**
     * The header bytes are skipped unread and the payload is not decrypted. Returns null for null
     * input, 16 bytes or fewer, or a payload over 65536 bytes.
     */
    public static String bytesToUtf8String(byte[] data) {
        if (data == null) {
            return null;
        }

        final int payloadLength = data.length - HEADER_LENGTH;
        if (payloadLength < 0) {
            return null;
        }
        if (payloadLength > MAX_PAYLOAD_SIZE) {
            return null;
        }

        byte[] payload = new byte[payloadLength];
        System.arraycopy(data, HEADER_LENGTH, payload, 0, payloadLength);

        // Reached with exactly 16 bytes: the copy above is empty and null is returned.
        if (payloadLength <= 0) {
            return null;
        }

        String jsonStr = null;
        try {
            // Every Java platform must support UTF-8, so the catch below is not expected to run.
            jsonStr = new String(payload, "utf-8");
        } catch (UnsupportedEncodingException unused) {
        }
        return jsonStr;
    }

    /**
     * Writes the low length bytes of value, big-endian, through case fall-through: intToBytes(300,
     * 2) gives 0x01, 0x2C. A length outside 1 to 4 gives an empty list.
     */
    public static ArrayList<Byte> intToBytes(int value, int length) {
        ArrayList<Byte> bytes = new ArrayList<Byte>(length);
        switch (length) {
            case 4:
                bytes.add((byte) ((value >>> 24) & 0xff));
            case 3:
                bytes.add((byte) ((value >>> 16) & 0xff));
            case 2:
                bytes.add((byte) ((value >>> 8) & 0xff));
            case 1:
                bytes.add((byte) (value & 0xff));
                break;
        }

        return bytes;
    }
}
