package com.norveza.browser.jsapi;

/**
 * Js交互获取App的设备相关信息等
 */
interface IJsApiDeviceInfo {

    /**
     * 获取本机手机号
     */
    String getUserMobile(String jsonUrl);

    /**
     * 判断是否需要弹出提示框，非WIFI下下载
     */
    String isNeedNotifyNoWifi(String jsonStr);

    /**
     * 获取Viewport
     */
    String getViewport(String jsonStr);

    /**
     * 获取App配置版本
     */
    String getAppConfigVersion(String jsonArgs);
}
