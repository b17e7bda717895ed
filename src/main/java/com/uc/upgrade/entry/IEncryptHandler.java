package com.uc.upgrade.entry;

/**
 * 请求体加密、响应体解密，失败时返回 null
 */
public interface IEncryptHandler {
    byte[] encryptData(boolean isEnableZip, byte[] body);

    byte[] decryptData(byte[] body);
}
