/*
 * Supplies Tinker's upgrade config with values read on demand: the device utdid from UtdidUtils,
 * the build code as the bid, and no custom key-value map.
 */
package com.norveza.hotfix;

import com.norveza.common.UtdidUtils;
import com.norveza.support.global.app.AppConfig;
import com.uc.tinker.upgrade.TinkerUpgradeConfig;

import java.util.Map;

/**
 * 热修复配置的外部传入值
 */

public class UpgradeConfigValues implements TinkerUpgradeConfig.IGetLazyConfigValue {

    @Override
    public String getUtdid() {
        return UtdidUtils.loadUtdid();
    }

    @Override
    public String getBid() {
        return AppConfig.getBuildCode();
    }

    @Override
    public Map<String, String> getCustomKeyValues() {
        return null;
    }
}
