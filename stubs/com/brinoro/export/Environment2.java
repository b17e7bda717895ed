package com.brinoro.export;

import android.content.Context;

/**
 * Stand-in for the uploader SDK's environment interface.
 */
public interface Environment2 {
    int getEnvironment();

    String getAppKey();

    String getUtdid();

    String getUserId();

    String getAppVersion();

    String signParams(String toSign);

    boolean isDebugEnabled();

    int putData(Context context, String key, byte[] data);

    byte[] getData(Context context, String key);

    byte[] decryptData(Context context, String key, byte[] encryptedData);
}
