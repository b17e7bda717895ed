package com.elravo.sdk.business.config.server;

import com.elravo.sdk.business.config.local.LocalConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mediation server's config: "global_config" and "context_data" (one key space), and one
 * entry of "slot_configs" per slot key (ad_type, version, mediations, sdk_configs, adn_config).
 * A value is looked up from the narrowest level up: the source's entry in the slot's adn_config,
 * the slot's sdk_configs, the slot itself, then the global config.
 */
public class ServerConfig {

    private static final long DEFAULT_EXPIRE = 60 * 60 * 1000L;

    /**
     * The interact ad's defaults when the slot config names none: its activity (id, title and
     * page) and the chance and score endpoints, all on the SDK's server (LocalConfig).
     */
    public static final class ConfigDefaults {
        public static final String USER_INFO_URL = LocalConfig.getServerUrl() + "/noah/interact/chance";
        public static final String CREDIT_RECEIVE_URL = LocalConfig.getServerUrl() + "/noah/interact/score";
        public static final String DRAW_ACTIVITY_JSON = "{\"act_id\":\"1\",\"title\":\"幸运大抽奖\","
                + "\"page_url\":\"" + LocalConfig.getServerUrl() + "/files/web/interact.html\"}";
    }

    private final JSONObject global = new JSONObject();
    private final Map<String, JSONObject> slots = new HashMap<>();
    private final Map<String, Long> slotTimes = new HashMap<>();

    /**
     * Stores a fetched config: its global part, and each slot it carries. A bare slot config
     * (one with "mediations") is stored under the given key.
     */
    public synchronized void putJson(String slotKey, JSONObject config) {
        if (config == null) {
            return;
        }
        merge(config.optJSONObject("global_config"));
        merge(config.optJSONObject("context_data"));
        JSONArray slotConfigs = config.optJSONArray("slot_configs");
        if (slotConfigs != null) {
            for (int i = 0; i < slotConfigs.length(); i++) {
                JSONObject slot = slotConfigs.optJSONObject(i);
                if (slot != null) {
                    putSlot(slot.optString("slot_key", slotKey), slot);
                }
            }
        } else if (config.has("mediations") && slotKey != null) {
            putSlot(slotKey, config);
        }
    }

    /**
     * Drops every held config, then takes the given one (null: nothing).
     */
    public synchronized void updateConfig(JSONObject config) {
        JSONArray names = global.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            global.remove(names.optString(i));
        }
        slots.clear();
        slotTimes.clear();
        putJson(null, config);
    }

    /**
     * The held config in the server's shape: the global config and every slot's config.
     */
    public synchronized JSONObject getMediationData() {
        JSONObject data = new JSONObject();
        JSONArray slotConfigs = new JSONArray();
        for (JSONObject slot : slots.values()) {
            slotConfigs.put(slot);
        }
        try {
            data.put("global_config", new JSONObject(global.toString()));
            data.put("slot_configs", slotConfigs);
        } catch (org.json.JSONException ignored) {
        }
        return data;
    }

    private void merge(JSONObject values) {
        if (values == null) {
            return;
        }
        JSONArray names = values.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = names.optString(i);
            global.remove(name);
            try {
                global.put(name, values.opt(name));
            } catch (org.json.JSONException ignored) {
            }
        }
    }

    private void putSlot(String slotKey, JSONObject slot) {
        slots.put(slotKey, slot);
        slotTimes.put(slotKey, System.currentTimeMillis());
    }

    /**
     * The slot has a config to fetch ads with.
     */
    public synchronized boolean isKeyEnabled(String slotKey) {
        return slots.containsKey(slotKey);
    }

    /**
     * The slot's config is held but older than "expire", so it is fetched again.
     */
    public synchronized boolean hasKey(String slotKey) {
        Long time = slotTimes.get(slotKey);
        return time != null && System.currentTimeMillis() - time > global.optLong("expire", DEFAULT_EXPIRE);
    }

    private synchronized JSONObject slot(String slotKey) {
        return slotKey == null ? null : slots.get(slotKey);
    }

    private Object find(String slotKey, int adnId, String key) {
        JSONObject slot = slot(slotKey);
        if (slot != null) {
            if (adnId > 0) {
                JSONArray adnConfigs = slot.optJSONArray("adn_config");
                for (int i = 0; adnConfigs != null && i < adnConfigs.length(); i++) {
                    JSONObject adn = adnConfigs.optJSONObject(i);
                    if (adn != null && adn.optInt("adn_id", -1) == adnId && adn.has(key)) {
                        return adn.opt(key);
                    }
                }
            }
            JSONObject sdkConfigs = slot.optJSONObject("sdk_configs");
            if (sdkConfigs != null && sdkConfigs.has(key)) {
                return sdkConfigs.opt(key);
            }
            if (slot.has(key)) {
                return slot.opt(key);
            }
        }
        synchronized (this) {
            return global.opt(key);
        }
    }

    private static long toLong(Object value, long defValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return (long) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defValue;
    }

    private static double toDouble(Object value, double defValue) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value != null) {
            try {
                return Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defValue;
    }

    public String getString(String key, String defValue) {
        Object value = find(null, -1, key);
        return value == null ? defValue : value.toString();
    }

    public int getInt(String key, int defValue) {
        return (int) toLong(find(null, -1, key), defValue);
    }

    public int getIntOrDefault(String key, int defValue) {
        return getInt(key, defValue);
    }

    public int getInt(String slotKey, String key, int defValue) {
        return (int) toLong(find(slotKey, -1, key), defValue);
    }

    public long getLong(String slotKey, String key, long defValue) {
        return toLong(find(slotKey, -1, key), defValue);
    }

    public double getDouble(String slotKey, String key, double defValue) {
        return toDouble(find(slotKey, -1, key), defValue);
    }

    public String getStringInGroup(String slotKey, String key, String defValue) {
        Object value = find(slotKey, -1, key);
        return value == null ? defValue : value.toString();
    }

    public int getIntInGroup(String slotKey, String key, int defValue) {
        return getInt(slotKey, key, defValue);
    }

    public long getLongInGroup(String slotKey, String key, long defValue) {
        return getLong(slotKey, key, defValue);
    }

    public int getInt(String slotKey, int adnId, String key, int defValue) {
        return (int) toLong(find(slotKey, adnId, key), defValue);
    }

    public long getLong(String slotKey, int adnId, String key, long defValue) {
        return toLong(find(slotKey, adnId, key), defValue);
    }

    public int getIntByAdn(String slotKey, int adnId, String key, int defValue) {
        return getInt(slotKey, adnId, key, defValue);
    }

    public long getLongInSlot(String slotKey, int adnId, String key, long defValue) {
        return getLong(slotKey, adnId, key, defValue);
    }

    /**
     * How many ads the source loads at once ("load_count"), 0 when not set.
     */
    public int getStringByPair(String slotKey, int adnId) {
        return getInt(slotKey, adnId, "load_count", 0);
    }

    /**
     * The source's level in the slot, from its "adn_level" entry keyed by source name.
     */
    public int getAdnLevel(String slotKey, String adnName) {
        JSONObject slot = slot(slotKey);
        JSONObject levels = slot == null ? null : slot.optJSONObject("adn_level");
        return levels == null ? 0 : levels.optInt(adnName, 0);
    }

    /**
     * The slot's ad type, 0 when the slot has no config.
     */
    public int getIntByName(String slotKey) {
        JSONObject slot = slot(slotKey);
        return slot == null ? 0 : slot.optInt("ad_type", 0);
    }

    public int getSlotType(String slotKey) {
        return getIntByName(slotKey);
    }

    /**
     * The slot config's version.
     */
    public String getStringByName(String slotKey) {
        JSONObject slot = slot(slotKey);
        return slot == null ? "" : slot.optString("version", "");
    }

    public String getSdkVersion(String slotKey) {
        return getStringByName(slotKey);
    }

    public JSONArray getJsonArray(String slotKey) {
        JSONObject slot = slot(slotKey);
        return slot == null ? null : slot.optJSONArray("mediations");
    }

    public JSONArray getMediationConfig(String slotKey) {
        return getJsonArray(slotKey);
    }

    /**
     * The "link" stats settings of the global config.
     */
    public synchronized JSONObject getLinkConfig() {
        JSONObject link = global.optJSONObject("link");
        return link == null ? new JSONObject() : link;
    }

    /**
     * The address the slot configs are fetched from: "cfg_url" (or "cfg_url_backup"), else the
     * server set in LocalConfig.
     */
    public String getStringByToggle(boolean useBackup) {
        String url = getString(useBackup ? "cfg_url_backup" : "cfg_url", "");
        return url.isEmpty() ? LocalConfig.getServerUrl() + LocalConfig.SLOT_CONFIG_PATH : url;
    }
}
