package com.uc.upgrade.entry;

import java.io.File;

/**
 * 升级包下载回调
 */
public interface IDownloadCallback {
    void onDownloadProcess(IUpgradeResponse response, File saveFile, float downloadProcess);

    void onDownloadSuccess(IUpgradeResponse response, File saveFile);

    void onDownloadFail(IUpgradeResponse response, int errorCode, String msg);
}
