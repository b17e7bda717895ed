package com.elravo.api;

/**
 * Receives an ad app's details once fetched; null when they could not be had.
 */
public interface IFetchDownloadApkInfoCallback {

    void onFinish(DownloadApkInfo downloadApkInfo);
}
