/*
 * Validates a request by starting an APK download through the default ApkDownloadManager and
 * returning that call's result.
 */
package com.norveza.service;

import com.norveza.controller.account.RequestValidator;
import com.norveza.download.file.ApkDownloadManager;

public class DownloadCheckService implements RequestValidator {


    @Override
    public boolean validateRequest(String appVersion, String cookieUrl, String accessToken, String downloadUrl, String requestKey) {
        ApkDownloadManager manager = ApkDownloadManager.getDefaultInstance();
        // Only appVersion and cookieUrl are forwarded; the other three arguments are replaced by
        // empty strings.
        return manager.downloadApk(appVersion, cookieUrl, "", "", "");
    }
}
