/*
 * Singleton configuration source that keeps two AppConfigModel snapshots: defaultConfig, parsed
 * from a JSON asset, and currentConfig, which is the cached copy in the app cache directory when
 * that parses and validates, otherwise the default. Construction and setEnvironment choose the
 * asset name by environment and reload both. applyRemoteConfig swaps in a newer server model and
 * writes it to the cache, while resetConfig reverts to the default and deletes the cache. Lookups
 * read currentConfig first and fall back to defaultConfig. AppConfigContext.setContext must be
 * called before the class is first used, because that first use triggers the load.
 */
package com.norveza.support.appconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;

public class AppConfigManager implements AppConfig.ConfigSource {

    /**
     * Built during class initialisation, so the first call to any static method here already reads
     * the asset and cache files.
     */
    private static final AppConfigManager INSTANCE = new AppConfigManager();

    private String configFileName;

    private AppConfigModel defaultConfig;

    /**
     * volatile so that a model swapped in by applyRemoteConfig or resetConfig on one thread is
     * seen by readers on other threads.
     */
    private volatile AppConfigModel currentConfig;
    /**
     * 1 by default, which selects AppConfig.json; only 0 selects the demo asset.
     */
    private int environment = 1;

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    private AppConfigManager() {
        loadConfigs();
    }

    /**
     * Reloads only on an actual change. The cache file name follows the asset name, so each
     * environment keeps its own cached copy.
     */
    public void setEnvironment(int environment) {
        if (this.environment != environment) {
            this.environment = environment;
            loadConfigs();
        }
    }

    private void loadConfigs() {
        // 加载assets中的默认配置
        if (environment == 0) {
            configFileName = "config/AppConfigDemo.json";
        } else {
            configFileName = "config/AppConfig.json";
        }

        Context context = AppConfigContext.getContext();
        {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(configFileName);
                Gson gson = new Gson();
                // The asset's ${norveza.server} and ${norveza.server.host} are the server's address,
                // a setting (system properties) made by whoever starts that server.
                String json = new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next()
                        .replace("${norveza.server.host}", System.getProperty("norveza.server.host", ""))
                        .replace("${norveza.server}", System.getProperty("norveza.server", ""));
                defaultConfig = gson.fromJson(json, AppConfigModel.class);
                // Fills pullAliveList and compiles the disable-go-back patterns; a missing
                // required section throws NullPointerException, which the IOException catch below
                // does not handle.
                defaultConfig.validate();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(inputStream);
            }
        }

        // 加载缓存配置
        {
            FileInputStream inputStream = null;
            AppConfigModel loadedConfig = null;
            // Any failure reading or validating the cache leaves loadedConfig null, and it then
            // falls back to the asset default.
            try {
                // The cache path mirrors the asset path, for example
                // cacheDir/config/AppConfig.json, and is the same file that applyRemoteConfig
                // writes and resetConfig deletes.
                File file = new File(context.getCacheDir(), configFileName);
                if (file.exists()) {
                    inputStream = new FileInputStream(file);
                    Gson gson = new Gson();
                    AppConfigModel cachedConfig = gson.fromJson(new InputStreamReader(inputStream), AppConfigModel.class);
                    cachedConfig.validate();
                    loadedConfig = cachedConfig;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(inputStream);
            }

            if (loadedConfig == null) {
                loadedConfig = defaultConfig;
            }
            currentConfig = loadedConfig;
        }

    }

    /**
     * 应用最新的配置
     */
    public void applyRemoteConfig(ConfigResponse configResponse) {
        if (configResponse == null) {
            return;
        }
        if (configResponse.norvezaAndroidConfig == null) {
            return;
        }
        AppConfigModel newConfig = configResponse.norvezaAndroidConfig;
        if (newConfig.getTimestamp() == currentConfig.getTimestamp()) {
            // 时间戳相同，认为是相同的配置
            return;
        }
        // Validated before being installed, so a malformed remote model throws here and
        // currentConfig keeps its previous value.
        newConfig.validate();
        currentConfig = newConfig;
        File file = new File(AppConfigContext.getContext().getCacheDir(), configFileName);
        // The file name contains the config/ folder, so that directory under the cache dir has to
        // exist before writing.
        file.getParentFile().mkdirs();
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file));
            // Writing the model as JSON lets the next loadConfigs prefer it over the asset; the
            // transient compiled patterns are not written and are rebuilt by validate when the
            // file is read back.
            new Gson().toJson(currentConfig, writer);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(writer);
        }
    }

    /**
     * 恢复为默认的资产配置
     */
    public void resetConfig() {
        // The cache file is deleted as well, so a later reload or environment switch also starts
        // from the asset.
        currentConfig = defaultConfig;
        File file = new File(AppConfigContext.getContext().getCacheDir(), configFileName);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    @Override
    public boolean containsKey(String key) {
        // True when either snapshot holds the key, matching the order getValue reads them in.
        return currentConfig.hasConfigParam(key) || defaultConfig.hasConfigParam(key);
    }

    @Override
    public String getValue(String key) {
        // A key present in currentConfig wins even if its value is empty; only an absent key falls
        // through to defaultConfig.
        if (currentConfig.hasConfigParam(key)) {
            return currentConfig.getParam(key);
        } else {
            return defaultConfig.getParam(key);
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * 获取当前环境参数
     */
    public static int getEnvironment() {
        return INSTANCE.environment;
    }

    /**
     * 获取配置的时间戳
     */
    public static long getTimestamp() {
        return INSTANCE.currentConfig.getTimestamp();
    }

    /**
     * 获取 webUrl 与 serverList 中所有的 Host
     */
    public static Collection<String> getAllHosts() {
        // Collects host names from every web URL and server URL of the current snapshot, and of
        // the default one when currentConfig is a different object; the set drops duplicates such
        // as one server listed under several keys.
        HashSet<String> hosts = new HashSet<>();
        addHostsFromUrls(hosts, INSTANCE.currentConfig.getWebUrlMap());
        addHostsFromUrlArrays(hosts, INSTANCE.currentConfig.getServerListMap());
        if (INSTANCE.currentConfig != INSTANCE.defaultConfig) {
            addHostsFromUrls(hosts, INSTANCE.defaultConfig.getWebUrlMap());
            addHostsFromUrlArrays(hosts, INSTANCE.defaultConfig.getServerListMap());
        }
        return hosts;
    }

    private static void addHostsFromUrls(Set<String> hosts, Map<String, String> urls) {
        for (String url : urls.values()) {
            try {
                // A malformed URL is logged and skipped, so one bad entry does not stop the rest
                // from being collected.
                hosts.add(new URL(url).getHost());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    private static void addHostsFromUrlArrays(Set<String> hosts, Map<String, String[]> urls) {
        for (String[] urlArr : urls.values()) {
            for (String url : urlArr) {
                try {
                    hosts.add(new URL(url).getHost());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always returns exactly three URLs, each a server base plus extraParam, with missing slots
     * repeating the first server. For example serverList {a, b} and extraParam /x give {a/x, b/x,
     * a/x}; a single server gives it three times.
     */
    public static String[] getServerUrls(String key, String extraParam) {
        // currentConfig中的内容不会为null
        String[] serverList = INSTANCE.currentConfig.getServerList(key);
        // The fallback is per key, so a current model lacking this key still yields the asset's
        // list.
        if (serverList == null) {
            serverList = INSTANCE.defaultConfig.getServerList(key);
        }
        String[] serverUrls = new String[3];
        for (int i = 0; i < serverUrls.length; i++) {
            if (i < serverList.length) {
                serverUrls[i] = serverList[i] + extraParam;
            } else {
                serverUrls[i] = serverList[0] + extraParam;
            }
        }
        return serverUrls;
    }

    public static String[] getRequestUrls(String key, String extraParam) {
        return getServerUrls(key, extraParam);
    }

    public static String getWebUrl(String key) {
        // currentConfig中的内容不会为null
        String webUrl = INSTANCE.currentConfig.getWebUrl(key);
        // An empty string in currentConfig also falls back to the default, whereas getServerUrls
        // falls back only on null.
        if (TextUtils.isEmpty(webUrl)) {
            webUrl = INSTANCE.defaultConfig.getWebUrl(key);
        }
        return webUrl;
    }

    public static List<String> getWhiteDomains() {
        return INSTANCE.currentConfig.getWhiteDomains();
    }

    public static List<String> getDownloadable() {
        return INSTANCE.currentConfig.getDownloadable();
    }

    public static List<String> getSchemeList() {
        return INSTANCE.currentConfig.getSchemeList();
    }

    public static List<AppJumpItem> getPullAliveList() {
        return INSTANCE.currentConfig.getPullAliveList();
    }

    /**
     * 判断 url 是否不允许返回
     */
    public static boolean isDisableGoBackUrl(String url) {
        if (url == null || TextUtils.isEmpty(url)) {
            return false;
        }
        List<Pattern> patterns = INSTANCE.currentConfig.getDisableGoBackPatterns();
        if (patterns.size() > 0 && (url.startsWith("http") || url.startsWith("https"))) {
            for (Pattern pattern : patterns) {
                if (pattern.matcher(url).matches()) {
                    return true;
                }
            }
        }

        return false;
    }

}
