package com.uc.upgrade.entry;

import java.util.Map;

/**
 * 升级请求结果回调
 */
public interface IUpgradeCallback {
    void onUpgradeAppSuccess(UpgradeParam param, IUpgradeResponse response);

    void onUpgradeComponentsSuccess(UpgradeParam param, Map<String, IUpgradeResponse> responses);

    void onUpgradeFail(UpgradeParam param, int errorCode, String message);
}
