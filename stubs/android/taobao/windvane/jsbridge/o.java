package android.taobao.windvane.jsbridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for WindVane's plugin manager (obfuscated names kept): plugin classes by the name a
 * page calls them under.
 */
public class o {
    private static final Map<String, Class<? extends e>> sPlugins = new ConcurrentHashMap<>();

    /** Registers a plugin class. */
    public static void d(String name, Class<? extends e> plugin) {
        sPlugins.put(name, plugin);
    }

    /** Unregisters a plugin. */
    public static void aD(String name) {
        sPlugins.remove(name);
    }

    /**
     * Runs the action on a new instance of the plugin registered under the name; false when no
     * plugin is, or it does not take the action.
     */
    public static boolean a(String name, String action, String params, h callback) {
        Class<? extends e> plugin = sPlugins.get(name);
        if (plugin == null) {
            return false;
        }
        try {
            return plugin.newInstance().execute(action, params, callback);
        } catch (InstantiationException | IllegalAccessException e) {
            return false;
        }
    }
}
