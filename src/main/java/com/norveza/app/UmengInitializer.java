/*
 * Configures the share SDK with keys from resources and WechatConfig, and starts UMConfigure
 * analytics after first invoking its ignoreSdkCheck method by reflection.
 */
package com.norveza.app;

import android.content.Context;

import com.bravadex.android.share.ShareConfig;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.WechatConfig;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Method;

public class UmengInitializer {

    public static void initShare() {
        // 初始化 友盟 分享
        ShareConfig.setAppKey(AppContextHolder.getApplication().getString(R.string.umeng_appkey));
        ShareConfig.init(AppContextHolder.getApplication());
        // 设置微信的AppId和AppSecret
        // 参数1为微信AppId;参数2为微信AppSecret
        ShareConfig.setWeixin(WechatConfig.wxAppId, WechatConfig.wxAppSecret);
        // 设置QQ的appId和appKey
        String appid = "YOUR_QQ_APP_ID";
        String appkey = "YOUR_QQ_APP_KEY";
        ShareConfig.setQQZone(appid, appkey);

    }

    /** 初始化友盟分析服务。 */
    public static void initUmeng(Context context) {
        // Runs before init; reflection failures are swallowed, and printed only in debug builds,
        // so init always proceeds.
        ignoreUmengSdkCheck(context);

        UMConfigure.init(context, "YOUR_UMENG_APP_KEY"
                , "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void ignoreUmengSdkCheck(Context context) {
        try {
            Class<?> sdkChecker = Class.forName("com.umeng.commonsdk.UMConfigure");
            // getDeclaredMethod also finds non-public methods, which is why setAccessible follows.
            // The null receiver works only for a static method; otherwise the exception is caught.
            Method method = sdkChecker.getDeclaredMethod("ignoreSdkCheck", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }

    }
}
