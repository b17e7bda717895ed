/*
 * Answers DevelopService queries by passing them on to DevelopUtils and reading switches from
 * DeveloperConfig, so callers that know only the interface can reach the debug options.
 */
package com.norveza.controller;

import com.norveza.browser.view.SqBrowserView;
import com.norveza.controller.account.DevelopService;
import com.norveza.developer.DevelopUtils;
import com.norveza.developer.DeveloperConfig;

/**
 * 生成“调试选项”配置项。
 */
public class DebugSettingsProvider implements DevelopService {
    @Override
    public String getEnvName() {
        return DevelopUtils.getEnvName();
    }

    @Override
    public boolean isDebugInfoDisplay() {
        // The debug info overlay is off unless the switch has been turned on.
        return DeveloperConfig.getBoolean("id_debug_info_display", false);
    }

    @Override
    public String getMemoryUsageText() {
        return DevelopUtils.getMemoryUsageText();
    }

    @Override
    public void injectBetaQuery(Object target) {
        // Targets that are not an SqBrowserView, null among them, are ignored without error.
        if (target instanceof SqBrowserView) {
            DevelopUtils.injectBetaQuery((SqBrowserView) target);
        }
    }


    @Override
    public boolean isHttpsEnabled() {
        // Unlike the debug switch, HTTPS counts as on until it is turned off.
        return DeveloperConfig.getBoolean("id_alimm_https", true);
    }
}
