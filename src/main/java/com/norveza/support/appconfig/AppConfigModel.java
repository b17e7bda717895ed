/*
 * Gson-mapped configuration model shared by the asset, cache and server copies. After parsing,
 * validate must run: it requires every list and map except pullAliveList to be present, replaces a
 * missing pullAliveList with an empty list, and compiles the non-empty disableGoBackList entries
 * into regex patterns. The getters return the fields directly, and AppConfigManager relies on them
 * not being null after validation.
 */
package com.norveza.support.appconfig;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 数组、Map、对象的取值结果不能为null
 */
class AppConfigModel {
    /**
     * AppConfigManager compares this to decide whether a server model is new, and AppConfigLoader
     * sends it to the server as lastUpdateTime.
     */
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("pullAliveList")
    private List<AppJumpItem> pullAliveList;
    @SerializedName("whiteDomains")
    private List<String> whiteDomains;
    @SerializedName("downloadable")
    private List<String> downloadable;
    @SerializedName("schemeList")
    private List<String> schemeList;
    @SerializedName("unAddCommParams")
    private List<String> unAddCommParams;
    @SerializedName("webUrl")
    private Map<String, String> webUrlMap;
    @SerializedName("serverList")
    private Map<String, String[]> serverListMap;
    @SerializedName("configInfo")
    private Map<String, String> configInfo;
    @SerializedName("disableGoBackList")
    private List<String> disableGoBackList;

    /**
     * transient keeps the compiled patterns out of Gson reading and writing; clearing it at the
     * start of validate lets validate run again without duplicating entries.
     */
    private final transient List<Pattern> compiledDisableGoBackPatterns = new ArrayList<>();

    public long getTimestamp() {
        return timestamp;
    }

    public List<AppJumpItem> getPullAliveList() {
        return pullAliveList;
    }

    public List<String> getWhiteDomains() {
        return whiteDomains;
    }

    public List<String> getDownloadable() {
        return downloadable;
    }

    public List<String> getSchemeList() {
        return schemeList;
    }

    public Map<String, String> getWebUrlMap() {
        return webUrlMap;
    }

    public String getWebUrl(String key) {
        // Returns null for an unknown key; AppConfigManager then falls back to the default
        // snapshot.
        return webUrlMap.get(key);
    }

    public Map<String, String[]> getServerListMap() {
        return serverListMap;
    }

    public String[] getServerList(String key) {
        return serverListMap.get(key);
    }

    public boolean hasConfigParam(String key) {
        return configInfo.containsKey(key);
    }

    public String getParam(String key) {
        return configInfo.get(key);
    }

    public List<Pattern> getDisableGoBackPatterns() {
        return compiledDisableGoBackPatterns;
    }

    public void validate() {
        checkNotNull(whiteDomains, "whiteDomains");
        checkNotNull(downloadable, "downloadable");
        checkNotNull(schemeList, "schemeList");
        checkNotNull(unAddCommParams, "unAddCommParams");
        checkNotNull(webUrlMap,"webUrl");
        checkNotNull(serverListMap,"serverList");
        checkNotNull(configInfo,"configInfo");
        checkNotNull(disableGoBackList,"disableGoBackList");

        // pullAliveList is optional in the JSON, unlike the sections checked above.
        if (pullAliveList == null) {
            pullAliveList = new ArrayList<>();
        }

        compiledDisableGoBackPatterns.clear();
        for (String pattern : disableGoBackList) {
            // Empty entries are skipped; an invalid regex throws PatternSyntaxException out of
            // validate.
            if (!TextUtils.isEmpty(pattern)) {
                compiledDisableGoBackPatterns.add(Pattern.compile(pattern));
            }
        }
    }

    private void checkNotNull(Object obj, String mess) {
        if (obj == null) {
            throw new NullPointerException("AppConfig " + mess + " is null!");
        }
    }
}
