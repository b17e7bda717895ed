package com.bravadex.android.ad.api;

/**
 * The result of installing the split modules that an ad source needs.
 */
public interface SqInstallCallback {

    void onSuccess();

    void onCancel();

    void onFail(int code, String message);
}
