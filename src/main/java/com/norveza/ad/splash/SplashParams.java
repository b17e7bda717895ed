/*
 * Process-wide singleton holding the source and resource ids for ad requests, both "-1" at first,
 * and a shared map of extra request parameters.
 */
package com.norveza.ad.splash;

import java.util.HashMap;
import java.util.Map;

public class SplashParams {

    private final Map<String, String> extras = new HashMap<>();

    private String sourceId = "-1";

    private String resourceId = "-1";

    private SplashParams() {
    }

    public static SplashParams getInstance() {
        return SplashParams.SingletonHolder.INSTANCE;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * 返回广告请求的额外参数
     *
     * @return extras map
     */
    public Map<String, String> getExtras() {
        // Adds a "from" entry when it is missing, so callers always find that key, and returns the
        // live map, so changes made by callers persist.
        if (!extras.containsKey("from")) {
            extras.put("from", "");
        }
        return extras;
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, which is when the
     * instance is created.
     */
    private static class SingletonHolder {

        private static final SplashParams INSTANCE = new SplashParams();
    }
}
