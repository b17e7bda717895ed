/*
 * Static holder for SDK-wide settings: the application context, toast and debug switches, the HC
 * app key, and the split-install delegate with its module dependency map. Each value is written by
 * its setter and read back unchanged. The delegate, map and context stay null until set, the HC
 * key starts empty, and init only stores the context.
 */
package com.bravadex.android.ad.api;

import android.app.Application;

import java.util.List;
import java.util.Map;

public class AdSdkConfig {

    private static Application sAppContext;
    private static boolean sShowToast;
    private static boolean sDebug;
    private static String sHCAppKey = "";

    /**
     * Whatever is passed to initSplitInstallDelegate is kept here and returned as is by
     * getSplitInstallDelegate.
     */
    private static SqSplitInstallDelegate splitInstallDelegate;

    /**
     * 模块依赖信息
     */
    private static Map<String, List<String>>  splitDependOnModuleMap;
    /**
     * @param context ApplicationContext
     */
    public static void init(Application context) {

        setAppContext(context);
    }

    public static void setAppContext(Application context) {
        AdSdkConfig.sAppContext = context;
    }

    public static void initSplitInstallDelegate(SqSplitInstallDelegate delegate){
         splitInstallDelegate = delegate;
    }

    public static SqSplitInstallDelegate getSplitInstallDelegate(){
        return splitInstallDelegate;
    }

    /**
     *
     * @param splitDepnedModuleMap key为模块id
     * value为该模块所依赖的模块
     */
    public static void initSplitDependOnModuleMap(Map<String, List<String>> splitDepnedModuleMap){
        // The map is kept as passed, not copied, so later changes the caller makes to it are seen
        // by readers.
        splitDependOnModuleMap = splitDepnedModuleMap;
    }

    public static  Map<String, List<String>> getSplitDependOnModuleMap(){
        return splitDependOnModuleMap;
    }

    /**
     * Null until init or setAppContext has been called.
     */
    public static Application getAppContext() {
        return sAppContext;
    }

    public static boolean isShowToast() {
        return sShowToast;
    }

    public static void setShowToast(boolean showToast) {
        sShowToast = showToast;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static String getHCAppKey() {
        return sHCAppKey;
    }

    public static void setHCAppKey(String HCAppKey) {
        sHCAppKey = HCAppKey;
    }
}
