/*
 * Gson target for the config endpoint's reply; only the NorvezaAndroidConfig object is used, by
 * AppConfigManager.applyRemoteConfig.
 */
package com.norveza.support.appconfig;

import com.google.gson.annotations.SerializedName;

/**
 * 支持如下格式：
 * {
 * <p>
 * ......,
 * "NorvezaAndroidConfig": {}
 * ......
 * }
 */
public class ConfigResponse {

    @SerializedName("serverTime")
    public long serverTime;

    @SerializedName("NorvezaAndroidConfig")
    public AppConfigModel norvezaAndroidConfig;

}
