/*
 * Single shared view of the app's channel configuration, backed by one ConfigSource chosen when
 * the instance is built. Every getter delegates to that source, and the source is never switched
 * afterwards.
 */
package com.norveza.android.channel;

public class AppConfig {

    private ConfigSource source;

    private AppConfig() {
        this.selectSource();
    }

    // 优先使用 Hume 渠道信息，不可用时使用 Walle 渠道信息
    private void selectSource() {
        source = new HumeConfig();
        if (source.isAvailable()) {
            return;
        }
        source = new WalleConfig();
    }

    public static AppConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getRawData() {
        return source.getRawJson();
    }

    public boolean containsKey(String key) {
        return source.containsKey(key);
    }

    public String getString(String key) {
        return source.getString(key);
    }

    /**
     * Class initialisation of this holder builds the one instance on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final AppConfig INSTANCE = new AppConfig();
    }
}
