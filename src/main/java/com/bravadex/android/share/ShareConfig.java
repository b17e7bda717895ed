/*
 * Static setup for the Umeng share SDK: sets the SDK app key, calls UMShareAPI.get with a context,
 * and registers WeChat and QQ Zone credentials in the SDK's PlatformConfig, keeping the WeChat app
 * id readable by other code.
 */
package com.bravadex.android.share;

import android.content.Context;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.common.SocializeConstants;

public class ShareConfig {

    private static boolean sDebug = false;

    public static String weixinAppId;

    public static void setAppKey(String appKey) {
        SocializeConstants.APPKEY = appKey;
    }

    public static void init(Context context) {
        UMShareAPI.get(context);
    }

    public static void setWeixin(String appId, String secret) {
        ShareConfig.weixinAppId = appId;
        com.umeng.socialize.PlatformConfig.setWeixin(appId, secret);
    }

    public static void setQQZone(String id, String key) {
        com.umeng.socialize.PlatformConfig.setQQZone(id, key);
    }

    public static boolean isDebug() {
        return sDebug;
    }

}
