package com.norveza.share.sdk;

import android.content.Context;

import com.norveza.support.global.app.WechatConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatUtil {
    /**
     * Uses the application context rather than the caller's context. The app is registered before
     * install and API support are checked.
     */
    public static boolean isWeChatAvailable(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WechatConfig.wxAppId, true);
        api.registerApp(WechatConfig.wxAppId);
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

}
