/*
 * Resolves a key by walking an ordered list of sources and taking the value of the first source
 * that is enabled and contains the key; when forceAll is set, the enabled check is skipped. Typed
 * getters parse that string and fall back to their default when it is empty or unparsable.
 */
package com.norveza.support.appconfig;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 配置管理器,内置三种配置来源，按以下顺序查找：
 * 1. AppConfigManager
 * 2. PreferenceConfigStore
 * 3. IniConfigStore
 */
public class AppConfig {
    public interface ConfigSource {
        /**
         * 配置来源是否生效
         */
        boolean isEnabled();
        boolean containsKey(String key);
        String getValue(String key);
    }

    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private static List<ConfigSource> sources = new CopyOnWriteArrayList<>();
    private static boolean forceAll = false;
    /**
     * 强制忽略enable标志，总是从所有source查找key
     */
    public static void setForceAll(boolean forceAll) {
        AppConfig.forceAll = forceAll;
    }

    /**
     * @param front true,添加source到队列前端
     */
    public static void addSource(ConfigSource source, boolean front) {
        if(front) {
            sources.add(0, source);
        } else {
            sources.add(source);
        }
    }

    /**
     * Called at the start of every lookup. The three built-in sources are appended once, after any
     * sources added earlier, so a source added before the first lookup with front=false still
     * ranks ahead of them.
     */
    private static synchronized void init() {
        if ( !initialized.get() ) {
            initialized.set(true);

            sources.add(AppConfigManager.getInstance());
            sources.add(new PreferenceConfigStore());
            sources.add(new IniConfigStore());
        }
    }

    public static String getString(String name, String defaultValue) {
        init();

        for (ConfigSource source : sources) {
            // A source that reports the key ends the search even if its value is null or empty,
            // and later sources are not asked.
            if ( (forceAll || source.isEnabled()) && source.containsKey(name)) {
                return source.getValue(name);
            }
        }
        return defaultValue;
    }

    public static int getInt(String name, int defaultValue) {
        // Example: "12a" prints a stack trace and returns defaultValue, as does a missing key.
        String val = getString(name, "");
        if(!TextUtils.isEmpty(val)) {
            try {
                return Integer.parseInt(val);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    public static long getLong(String name, long defaultValue) {
        String val = getString(name, "");
        if(!TextUtils.isEmpty(val)) {
            try {
                return Long.parseLong(val);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    public static String[] getStringArray(String name) {
        String val = getString(name, "");
        if(!TextUtils.isEmpty(val)) {
            // Example: "a;b;" gives {"a", "b"} because split drops trailing empty parts, while
            // "a;;b" keeps the empty middle entry.
            return val.split(";");
        }
        return new String[0];
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        String val = getString(name, "");
        if(!TextUtils.isEmpty(val)) {
            try {
                // Only "true" in any letter case or "1" gives true; any other non-empty text, such
                // as "yes" or "0", gives false rather than defaultValue.
                return Boolean.parseBoolean(val) ||
                        "1".equals(val);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }
}
