/*
 * Holds the ad SDK's settings: debug logging, app id and version, location permission, keywords,
 * channel, test mode, logging, caching, preloading, the download confirm prompt and two service
 * objects. Callers read each setting through a getter. The debug, location and preload flags also
 * have setters that return this, so calls can be chained, e.g. new
 * AdSDKConfig().setDebug(true).setPreloadEnabled(false).
 */
package com.belnotec.adversdk.export;

import com.belnotec.adversdk.base.service.AdStatService;
import com.belnotec.adversdk.base.service.AppService;

import java.util.ArrayList;

public class AdSDKConfig {

    private boolean mDebug;// 是否打开日志
    private String mAppId;// 应用id
    private String mAppVersion;// 应用version
    private boolean allowLocation;// 是否允许获取地理位置信息
    private ArrayList<String> keywords;
    private String channel; // 用户所在渠道
    private boolean testMode; // 是否开启测试模式
    private boolean logEnabled;
    /**
     * Caching, preloading and the download confirm prompt start out on; the other flags start
     * false and the object fields start null.
     */
    private boolean cacheEnabled = true;
    private boolean preloadEnabled = true; //是否开启预加载模式
    private boolean isDownloadAppConfirmOpen = true; //是否开启下载三方app的提示框
    private AppService appInfoService;
    private AdStatService adService;

    public String getAppId() {
        return mAppId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public boolean getCacheEnabled(){
        return this.cacheEnabled;
    }
    public boolean isDownloadAppConfirmOpen() {
        return isDownloadAppConfirmOpen;
    }

    public AdSDKConfig setPreloadEnabled(boolean enable){
        this.preloadEnabled = enable;
        return this;
    }

    public boolean getPreloadEnabled(){
        return this.preloadEnabled;
    }



    public AdStatService getAdService() {
        return adService;
    }

    public AppService getAppInfoService(){
        return appInfoService;
    }

    public AdSDKConfig setDebug(boolean debug) {
        mDebug = debug;
        return this;
    }


    public AdSDKConfig setAllowLocation(boolean allowLocation) {
        this.allowLocation = allowLocation;
        return this;
    }

    public boolean isDebug() {
        return mDebug;
    }
    public boolean getAllowLocation(){
        return this.allowLocation;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this config.
     */
    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public String getChannel() {
        return channel;
    }

    public boolean getTestMode() {
        return this.testMode;
    }

    public boolean getLogEnabled() {
        return logEnabled;
    }
}
