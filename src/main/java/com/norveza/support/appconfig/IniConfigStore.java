/*
 * Configuration source backed by the properties-format asset config/config.ini, read once in the
 * constructor into an insertion-ordered map. Keys with empty values are dropped, so containsKey
 * reports false for them. A missing or unreadable asset leaves the store empty.
 */
package com.norveza.support.appconfig;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

class IniConfigStore implements AppConfig.ConfigSource {

    private final Map<String, String> values = new LinkedHashMap<>();

    IniConfigStore() {
        loadIniFile();
    }

    private void loadIniFile() {
        InputStream inputStream = null;
        try {
            inputStream = AppConfigContext.getContext().getAssets().open("config/config.ini");
            Properties properties = new Properties();
            properties.load(inputStream);
            Enumeration<?> enumeration = properties.propertyNames();
            while (enumeration.hasMoreElements()) {
                // Properties.load stores only String keys and values, so this cast holds.
                String key = (String) enumeration.nextElement();
                String value = properties.getProperty(key);
                if (!TextUtils.isEmpty(value)) {
                    values.put(key, value);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(inputStream);
        }
    }

    @Override
    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public String getValue(String key) {
        return values.get(key);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
