/*
 * Holds SDK-wide settings in one lazily created shared instance. Callers obtain it through
 * getInstance and write values through plain setters, and each setter replaces the stored field
 * without checking or copying it. The download-confirmation, statistics and cache flags start as
 * true. The other flags start false, and the strings, list and context start null until they are
 * set.
 */
package com.belnotec.adversdk.b;

import android.content.Context;

import java.util.ArrayList;

public class SdkConfig2 {
    private static SdkConfig2 instance;
    /**
     * Whatever Context is passed to setContext is held here for the lifetime of the shared
     * instance.
     */
    private Context mContext;
    private String mAppId;

    private boolean isDownloadAppConfirmOpen = true;
    private boolean enableStat = true;
    /**
     * Stored by reference, so later changes to the caller's list also show through here.
     */
    private ArrayList<String> whiteList;
    private String channel;
    private boolean enableAdCache;
    private boolean enableDownload;
    private boolean enableCache = true;
    private String mAppVersion;
    private boolean enableLog;
    private boolean mDebug;

    /**
     * The synchronized keyword ensures that concurrent first calls create a single object. Later
     * calls return that same object, so every caller reads and writes one shared set of settings.
     */
    public static synchronized SdkConfig2 getInstance() {
        if (instance == null) {
            instance = new SdkConfig2();
        }
        return instance;
    }

    /**
     * 设置是否开启下载app二次确认弹窗
     *
     * @param downloadAppConfirmOpen 默认开启
     */
    public void setDownloadAppConfirmOpen(boolean downloadAppConfirmOpen) {
        isDownloadAppConfirmOpen = downloadAppConfirmOpen;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    /**
     * 是否启用缓存功能
     *
     * @param enableCache 是否开启缓存，默认开启
     */
    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    public void setEnableStat(boolean enableStat) {
        this.enableStat = enableStat;
    }

    /**
     * Reports the statistics flag, which stays true unless setEnableStat(false) has been called.
     */
    public boolean isEnableStat() {
        return enableStat;
    }

    /**
     * 设置白名单
     *
     * @param whiteList 白名单列表
     */
    public void setWhiteList(ArrayList<String> whiteList) {
        this.whiteList = whiteList;
    }

    /**
     * 设置全局context
     *
     * @param context 一个context
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setDebug(boolean mDebug) {
        this.mDebug = mDebug;
    }

    /**
     * 设置是否启用日志
     *
     * @param enableLog 是否启用
     */
    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    /**
     * 设置是否允许下载
     *
     * @param enableDownload 是否允许下载
     */
    public void setEnableDownload(boolean enableDownload) {
        this.enableDownload = enableDownload;
    }

    /**
     * 设置渠道
     *
     * @param channel 渠道
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * 设置是否开启广告缓存
     *
     * @param enableAdCache 是否开启
     */
    public void setEnableAdCache(boolean enableAdCache) {
        this.enableAdCache = enableAdCache;
    }

}
