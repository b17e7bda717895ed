/*
 * Reads developer switches from the develop_config shared preferences file and pushes them into
 * the app's global settings. initDevelopConfig always sets the API environment, from the stored
 * api_env or 1 when none is stored; the remaining switches are applied only when is_config_changed
 * is true. Most switches are compared with the current global state and changed only when they
 * differ, while the reading SDK debug flag and the ad toast switch are set every time.
 */
package com.norveza.developer;

import com.bravadex.android.ad.api.AdSdkConfig;
import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.base.log2.FileLogger;
import com.norveza.browser.WebDomainConfig;
import com.norveza.controller.network.utils.EncryptUtils;
import com.norveza.skin.SkinConstants;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

/**
 * 开发者配置项
 */
public class DeveloperConfig {

    public static boolean isDebug() {
        return getBoolean("debug_enable", false);
    }

    public static boolean hasKey(String key){
        return SharedPrefsUtils.hasKey("develop_config",key);
    }

    private static boolean isLogOutput() {
        return getBoolean("log_output", false);
    }

    private static boolean isHttpParamsEncrypt() {
        // Encryption defaults to on when the key was never written.
        return getBoolean("http_params_encrypt", true);
    }

    private static boolean isWebBetaUrl() {
        return getBoolean("web_beta_url", false);
    }

    private static boolean isWebUrlChange() {
        return getBoolean("web_url_change", false);
    }

    public static boolean isConfigChanged() {
        return getBoolean("is_config_changed", false);
    }

    /**
     * All reads go through the develop_config file; def is returned when the key is missing.
     */
    public static boolean getBoolean(String key, boolean def) {
        return SharedPrefsUtils.getBoolean2("develop_config", key, def);
    }

    public static int getInt(String key, int def) {
        return SharedPrefsUtils.getInt2("develop_config", key, def);
    }

    public static void initDevelopConfig() {
        // With no stored api_env, environment 1 is used; a stored value is passed straight to
        // AppConfigManager.
        if (SharedPrefsUtils.contains2("develop_config", "api_env")) {
            int apiEnv = SharedPrefsUtils.getInt2("develop_config", "api_env", 0);
            AppConfigManager.getInstance().setEnvironment(apiEnv);
        } else {
            AppConfigManager.getInstance().setEnvironment(1);
        }

        // 检查是否修改过开发者配置
        boolean configChanged = isConfigChanged();
        // Without the changed flag, stored switches other than api_env are ignored and the current
        // global settings stay as they are.
        if (!configChanged) {
            if (AppConfig.DEBUG) {
                AppLog.error("DebugConfig", "initDevelopConfig() have not changed developer config, return;");
            }
            return;
        }

        boolean debug = isDebug();
        if (AppConfig.DEBUG) {
            AppLog.debug("DebugConfig", "initDevelopConfig() debug: " + debug + ", AppConfig.DEBUG: " + AppConfig.DEBUG);
        }
        // Debug
        if (DevelopUtils.isDebugMode() != debug) {
            DevelopUtils.setDebugMode(debug);
        }

        // 阅读SDK
        SdkConfig2.setDebug(debug);

        // Log输出
        boolean logOutput = isLogOutput();
        // toggleLogSwitch flips the state, so it is only called when the stored value differs;
        // calling it every time would invert a state that already matches.
        if (FileLogger.getInstance().isLogEnabled() != logOutput) {
            FileLogger.getInstance().toggleLogSwitch();
        }

        // 皮肤版本修改
        int id_skin_version = getInt("id_skin_version", 0);
        // 0, the default for a missing key, leaves SkinConstants.versionPrefix as it is; e.g. a
        // stored 3 makes the prefix "3".
        if (id_skin_version != 0) {
            SkinConstants.versionPrefix = String.valueOf(id_skin_version);
        }

        // 参数加密
        boolean httpParamsEncrypt = isHttpParamsEncrypt();
        if (EncryptUtils.isEncrypt() != httpParamsEncrypt) {
            EncryptUtils.setEncrypt(httpParamsEncrypt);
        }

        // Web测试环境切换
        boolean isWebBetaUrl = isWebBetaUrl();
        if (DevelopUtils.isBetaMode() != isWebBetaUrl) {
            DevelopUtils.setBetaMode(isWebBetaUrl);
        }

        // Web页地址域名变更
        boolean isWebUrlChange = isWebUrlChange();
        if (WebDomainConfig.isWebDomainChange() != isWebUrlChange) {
            WebDomainConfig.setWebDomainChange(isWebUrlChange);
        }
        // The ad SDK toast switch is applied every time and defaults to on.
        AdSdkConfig.setShowToast(SharedPrefsUtils.getBoolean2("develop_config", "id_ad_sdk_toast_switch", true));


        if (AppConfig.DEBUG) {
            AppLog.debug("DebugConfig", "logOutput: " + logOutput
                    + ", encrypt: " + httpParamsEncrypt
                    + ", apiEnv: " + AppConfigManager.getEnvironment()
                    + ", isWebBetaEnv: " + isWebBetaUrl);
        }
    }
}
