/*
 * Checks whether named ad apk modules are installed and pre-installs them, reporting through
 * SqInstallCallback.
 */
package com.bravadex.android.ad.api;

import java.util.List;

/**
 * 广告apk模块 处理
 */
public interface SqSplitInstallDelegate {

    boolean isModulesInstalled(List<String> modulesname);

    void preInstallModules(List<String> modulesname, SqInstallCallback sqInstallCallback);
}
