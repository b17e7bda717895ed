package com.uc.upgrade.entry;

import java.util.Map;

/**
 * 升级请求的结果
 */
public interface IUpgradeResponse {
    boolean hasNewVersion();

    boolean isCutPeak();

    int getPublishType();

    String getName();

    String getVersion();

    String getDownloadUrl();

    int getSize();

    String getMd5();

    String getUpgradeNotice();

    String getCustomValueByKey(String key);

    Map<String, String> getCustomKeyValues();
}
