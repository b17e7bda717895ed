/*
 * Stand-in for UT's com.ut.mini.UTHitBuilders: builders of the field map that UTTracker.send takes.
 */
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {

    public static class UTHitBuilder {

        private final Map<String, String> mProperties = new HashMap<>();

        public UTHitBuilder setProperty(String key, String value) {
            if (key != null) {
                if (value == null) {
                    mProperties.remove(key);
                } else {
                    mProperties.put(key, value);
                }
            }
            return this;
        }

        public UTHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) {
                for (Map.Entry<String, String> entry : properties.entrySet()) {
                    setProperty(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mProperties);
        }
    }

    public static class UTCustomHitBuilder extends UTHitBuilder {

        public UTCustomHitBuilder(String eventLabel) {
            setProperty("_field_event_id", "19999");
            setProperty("_field_arg1", eventLabel);
        }

        public UTCustomHitBuilder setEventPage(String page) {
            setProperty("_field_page", page);
            return this;
        }
    }
}
