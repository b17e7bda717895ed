package com.norveza.security;

import android.content.Context;

import com.taobao.wireless.security.sdk.SecurityGuardManager;

/**
 * 安全组件初始化，应用启动时最先安装（请求签名与参数加密都依赖它）。
 */
public class SecurityInitializer {

    public static void install(Context context) {
        SecurityGuardManager.getInitializer().initialize(context.getApplicationContext());
    }
}
