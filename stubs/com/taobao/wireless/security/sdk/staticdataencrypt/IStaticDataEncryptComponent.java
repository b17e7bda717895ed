package com.taobao.wireless.security.sdk.staticdataencrypt;

/**
 * Stand-in for SecurityGuard's (older sdk API) static data encryption component.
 */
public interface IStaticDataEncryptComponent {
    String staticSafeEncrypt(int mode, String key, String data);

    String staticSafeDecrypt(int mode, String key, String data);
}
