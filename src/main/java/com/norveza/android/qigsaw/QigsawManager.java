package com.norveza.android.qigsaw;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.iqiyi.android.qigsaw.core.splitreport.SplitBriefInfo;
import com.iqiyi.android.qigsaw.core.splitreport.SplitInstallError;
import com.norveza.android.qigsaw.report.BundleReporter;
import com.norveza.android.qigsaw.report.InstallReporter;
import com.norveza.android.qigsaw.report.LoadReporter2;
import com.norveza.android.qigsaw.report.UninstallReporter;
import com.norveza.android.qigsaw.url.InstallCallback;
import com.norveza.support.global.app.ProcessUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 动态模块管理：安装、加载、卸载动态模块，并上报各环节结果。
 * The modules' code is built into this app, so an install of a known module completes at once;
 * the installed set is kept in preferences, and a deferred uninstall takes effect at the next start.
 */
public class QigsawManager {

    /** 未知模块 */
    public static final int ERROR_MODULE_UNAVAILABLE = -2;

    private static final String PREFS = "com.norveza.controller_preferences";

    public static String QIGSAW_ID = "";

    private static final List<String> sAllModules = new ArrayList<>();
    private static final Set<String> sInstalled = new HashSet<>();
    private static final Set<String> sPreloading = new HashSet<>();

    // Read while the base context is attached, before the app's preference helpers are set up.
    private static SharedPreferences sPrefs;
    private static InstallReporter sInstallReporter;
    private static LoadReporter2 sLoadReporter;
    private static UninstallReporter sUninstallReporter;

    public static synchronized void init(Application application, String[] dynamicFeatures, String qigsawId) {
        QIGSAW_ID = qigsawId;
        sAllModules.clear();
        sAllModules.addAll(Arrays.asList(dynamicFeatures));
        sPrefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sInstallReporter = new InstallReporter(application);
        sLoadReporter = new LoadReporter2(application);
        sUninstallReporter = new UninstallReporter(application);
        sInstalled.clear();
        for (String module : sAllModules) {
            if (sPrefs.getBoolean(installedKey(module), false)) {
                if (sPrefs.getBoolean(uninstallKey(module), false)) {
                    sPrefs.edit().putBoolean(installedKey(module), false).apply();
                    sPrefs.edit().remove(uninstallKey(module)).apply();
                } else {
                    sInstalled.add(module);
                }
            }
        }
    }

    /**
     * 加载已安装的模块
     */
    public static synchronized void loadFeatures(boolean isMainProcess, String[] features) {
        if (sLoadReporter == null) {
            return;
        }
        long start = System.currentTimeMillis();
        List<SplitBriefInfo> loaded = new ArrayList<>();
        for (String feature : features) {
            if (sInstalled.contains(feature)) {
                loaded.add(briefInfo(feature, 0));
            }
        }
        if (!loaded.isEmpty()) {
            sLoadReporter.onLoadOK(ProcessUtils.getProcessName(), loaded, System.currentTimeMillis() - start);
        }
    }

    /**
     * Built-in modules bring no resources of their own, so the application's are used as they are.
     */
    public static void onApplicationGetResources(Resources resources) {
    }

    public static void startInstall(List<String> modules, SplitInstallListener listener) {
        BundleReporter.recordStartTime(modules);
        BundleReporter.reportInstallStart(modules, true, false, 0, null);
        long start = System.currentTimeMillis();
        List<String> unknown = unknownModules(modules);
        if (!unknown.isEmpty()) {
            String reason = "unknown module " + unknown;
            sInstallReporter.onStartInstallFailed(new ArrayList<SplitBriefInfo>(),
                    new SplitInstallError(briefInfo(unknown.get(0), 0), ERROR_MODULE_UNAVAILABLE, null),
                    System.currentTimeMillis() - start);
            BundleReporter.reportInstallResult(modules, false, false, ERROR_MODULE_UNAVAILABLE, reason);
            BundleReporter.onLoadingFinished(modules, false);
            if (listener != null) {
                listener.onFail(ERROR_MODULE_UNAVAILABLE, reason);
            }
            return;
        }
        List<SplitBriefInfo> installed = install(modules, System.currentTimeMillis() - start);
        sInstallReporter.onStartInstallOK(installed, System.currentTimeMillis() - start);
        BundleReporter.reportInstallResult(modules, true, false, 0, null);
        BundleReporter.onLoadingFinished(modules, true);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * 预安装全部动态模块
     */
    public static void preInstallSplits(InstallCallback callback) {
        installDeferred(new ArrayList<>(sAllModules), callback, true);
    }

    public static void installNow(List<String> modules, InstallCallback callback) {
        installDeferred(modules, callback, false);
    }

    private static void installDeferred(List<String> modules, InstallCallback callback, boolean isPreinstall) {
        long start = System.currentTimeMillis();
        List<String> unknown = unknownModules(modules);
        List<String> known = new ArrayList<>(modules);
        known.removeAll(unknown);
        synchronized (QigsawManager.class) {
            sPreloading.addAll(known);
        }
        List<SplitBriefInfo> installed = install(known, 0);
        synchronized (QigsawManager.class) {
            sPreloading.removeAll(known);
        }
        if (unknown.isEmpty()) {
            sInstallReporter.onDeferredInstallOK(installed, System.currentTimeMillis() - start);
        } else {
            List<SplitInstallError> errors = new ArrayList<>();
            for (String module : unknown) {
                errors.add(new SplitInstallError(briefInfo(module, 0), ERROR_MODULE_UNAVAILABLE, null));
            }
            sInstallReporter.onDeferredInstallFailed(installed, errors, System.currentTimeMillis() - start);
        }
        BundleReporter.reportInstallResult(modules, unknown.isEmpty(), isPreinstall,
                unknown.isEmpty() ? 0 : ERROR_MODULE_UNAVAILABLE, unknown.isEmpty() ? null : "unknown module " + unknown);
        if (callback != null) {
            if (unknown.isEmpty()) {
                callback.onSuccess();
            } else {
                callback.onFailed();
            }
        }
    }

    /**
     * 延迟卸载：下次启动时生效
     */
    public static void uninstallDeferred(List<String> modules) {
        long start = System.currentTimeMillis();
        List<String> uninstalled = new ArrayList<>();
        for (String module : modules) {
            if (sAllModules.contains(module)) {
                sPrefs.edit().putBoolean(uninstallKey(module), true).apply();
                uninstalled.add(module);
            }
        }
        sUninstallReporter.onUninstallOK(uninstalled, System.currentTimeMillis() - start);
    }

    public static List<String> getAllModuleNames() {
        return new ArrayList<>(sAllModules);
    }

    public static synchronized List<String> getInstalledModuleNames() {
        return new ArrayList<>(sInstalled);
    }

    public static synchronized List<String> getPreloadingModuleNames() {
        return new ArrayList<>(sPreloading);
    }

    private static synchronized List<SplitBriefInfo> install(List<String> modules, long timeCost) {
        List<SplitBriefInfo> installed = new ArrayList<>();
        for (String module : modules) {
            sInstalled.add(module);
            sPrefs.edit().putBoolean(installedKey(module), true).apply();
            sPrefs.edit().remove(uninstallKey(module)).apply();
            installed.add(briefInfo(module, timeCost));
        }
        return installed;
    }

    private static List<String> unknownModules(List<String> modules) {
        List<String> unknown = new ArrayList<>();
        for (String module : modules) {
            if (!sAllModules.contains(module)) {
                unknown.add(module);
            }
        }
        return unknown;
    }

    private static SplitBriefInfo briefInfo(String module, long timeCost) {
        return new SplitBriefInfo(module, QIGSAW_ID, true, "", timeCost, 0);
    }

    private static String installedKey(String module) {
        return QIGSAW_ID + "_" + module + "_installed";
    }

    private static String uninstallKey(String module) {
        return QIGSAW_ID + "_" + module + "_uninstall";
    }
}
