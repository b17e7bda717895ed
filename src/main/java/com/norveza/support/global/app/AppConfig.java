/*
 * Supplies fixed configuration strings: a default channel, a build code, an app key, and a channel
 * that is filled lazily from the build code. None of these values is read from resources or the
 * build at run time.
 */
package com.norveza.support.global.app;

import android.text.TextUtils;

public class AppConfig {
    public static boolean DEBUG = false;

    public static String getDefaultChannel() {
        String channel = "1";
        if (TextUtils.isEmpty(channel)) {
            return channel;
        }
        return "1";
    }

    // 获取编译的code
    public static String getBuildCode() {
        String buildCode = "211101";
        if (TextUtils.isEmpty(buildCode)) {
            buildCode = "000000";
        } else {
            buildCode = "211101";
        }
        return buildCode;
    }

    private static String channel = "";

    /**
     * The first call that finds channel empty copies getBuildCode() into it; later calls return
     * the stored value.
     */
    public static String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = getBuildCode();
        }
        return channel;
    }

    /**
     * 获取应用对应的 app-key
     *
     * @return app-key
     */
    public static String getAppKey() {
        String productFlavorsKey = "YOUR_APP_KEY";
        return productFlavorsKey;
    }

}
