/*
 * Fallback channel source that reads the raw channel block embedded in the installed APK with
 * Walle's ChannelReader. The block is parsed as a JSON object, and each key is stored with its
 * string value. isAvailable always returns true, so this source is used whenever HumeConfig has
 * nothing.
 */
package com.norveza.android.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.meituan.android.walle.ChannelReader;
import com.norveza.controller.account.AppEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class WalleConfig implements ConfigSource {

    private final Map<String, String> values = new HashMap<>();
    private String rawJson;
    private boolean loaded = false;

    WalleConfig() {
        this.load();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getRawJson() {
        return rawJson;
    }

    @Override
    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public String getString(String key) {
        return values.get(key);
    }

    private void load() {
        if (loaded) {
            return;
        }
        loaded = true;

        // A null path, which occurs when there is no application context, leaves the values empty.
        String path = getApkPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File file = new File(path);
            String json = ChannelReader.getRaw(file);
            if (!TextUtils.isEmpty(json)) {
                // rawJson is kept before parsing, so it is still available when the JSON turns out
                // invalid.
                this.rawJson = json;
                JSONObject object = new JSONObject(json);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getString coerces non-string values to text. A JSONException stops the loop,
                    // keeping only the keys stored so far.
                    String value = object.getString(key);
                    values.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed APK's sourceDir, or null when the context or ApplicationInfo is
     * missing.
     */
    private String getApkPath() {
        AppEnvironment environment = ServiceManager.getService(AppEnvironment.class);
        Context context = environment.getAppContext();
        if (context != null) {
            ApplicationInfo info = context.getApplicationInfo();
            if (info != null) {
                return info.sourceDir;
            }
        }
        return null;
    }
}
