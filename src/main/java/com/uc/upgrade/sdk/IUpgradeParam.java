package com.uc.upgrade.sdk;

import java.util.List;
import java.util.Map;

/**
 * 升级请求参数
 */
public interface IUpgradeParam {
    String getServerUrl();

    int getUpgradeType();

    String getAppVersion();

    String getChildVersion();

    String getProductId();

    String getUtdid();

    String getBid();

    String getPfid();

    String getLanguage();

    String getTargetProductId();

    Map<String, String> getCustomKeyValues();

    List<IComponentParam> getComponentsParam();
}
