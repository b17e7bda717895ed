/*
 * Stand-in for orange's com.taobao.orange.OrangeManager: the config groups and their listeners.
 * There is no orange server here, so the groups hold what was set locally and stay empty until
 * then; listeners hear of each group when it changes.
 */
package com.taobao.orange;

import android.content.Context;
import android.os.RemoteException;

import com.taobao.orange.aidl.IConfigListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrangeManager {

    private static final OrangeManager INSTANCE = new OrangeManager();

    private final Map<String, Map<String, String>> configs = new ConcurrentHashMap<>();
    private final Map<String, IConfigListener> listeners = new ConcurrentHashMap<>();
    private Context context;
    private OConfig config;

    public static OrangeManager getInstance() {
        return INSTANCE;
    }

    public void initConfig(Context context, OConfig config) {
        this.context = context;
        this.config = config;
    }

    public String getConfig(String group, String key, String defaultVal) {
        String value = getConfigValue(group, key);
        return value != null ? value : defaultVal;
    }

    public Map<String, String> getConfigs(String group) {
        Map<String, String> map = configs.get(group);
        return map == null ? null : new HashMap<>(map);
    }

    public String getConfigValue(String group, String key) {
        Map<String, String> map = configs.get(group);
        return map == null ? null : map.get(key);
    }

    public void registerListenerWithFlag(String group, IConfigListener listener, boolean needNotifyIfAbsent) {
        registerListener(group, listener);
        if (needNotifyIfAbsent && !configs.containsKey(group)) {
            notify(group, listener);
        }
    }

    public void registerListener(String group, IConfigListener listener) {
        if (group != null && listener != null) {
            listeners.put(group, listener);
            if (configs.containsKey(group)) {
                notify(group, listener);
            }
        }
    }

    public void unregisterListener(String group) {
        listeners.remove(group);
    }

    public void flush() {
        for (Map.Entry<String, IConfigListener> entry : listeners.entrySet()) {
            notify(entry.getKey(), entry.getValue());
        }
    }

    public void removeConfigs(String[] groups) {
        if (groups != null) {
            for (String group : groups) {
                configs.remove(group);
            }
        }
    }

    private void notify(String group, IConfigListener listener) {
        HashMap<String, String> all = new HashMap<>();
        Map<String, String> map = configs.get(group);
        if (map != null) {
            all.putAll(map);
        }
        all.put("fromCache", "true");
        try {
            listener.onConfigUpdate(group, all);
        } catch (RemoteException ignored) {
        }
    }
}
