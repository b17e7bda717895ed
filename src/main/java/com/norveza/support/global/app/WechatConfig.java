/*
 * Chooses an app id and secret once, in the static initializer, by comparing the application
 * package name with two known packages. The application must be available from AppContextHolder
 * before this class is first touched.
 */
package com.norveza.support.global.app;

public class WechatConfig {

    public static final String wxAppId;
    public static final String wxAppSecret;

    static {
        wxAppId = selectWxAppId();
        wxAppSecret = selectWxAppSecret();
    }

    private static String selectWxAppId() {
        if (isController2App()) {
            return "YOUR_WX_APP_ID_CONTROLLER2";
        } else if (isControllerPadApp()) {
            return "YOUR_WX_APP_ID_PAD";
        }
        return "YOUR_WX_APP_ID";
    }

    public static String selectWxAppSecret() {
        // Only the controller2 package gets its own secret; the pad package shares the default
        // one.
        return isController2App() ? "YOUR_WX_APP_SECRET_CONTROLLER2" : "YOUR_WX_APP_SECRET";
    }

    public static boolean isController2App() {
        return "com.norveza.controller2".equals(AppContextHolder.getApplication().getPackageName());
    }
    private static boolean isControllerPadApp() {
        return "com.norveza.controllerpad".equals(AppContextHolder.getApplication().getPackageName());
    }
}
