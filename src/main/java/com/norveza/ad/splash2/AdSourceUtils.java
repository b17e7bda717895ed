/*
 * Helpers for ad sources. Two methods read the SDK's split-module dependency map from AdSdkConfig
 * on each call, to check or pre-download the modules that a named module depends on. Four
 * stateless switch tables map an integer ad-source type to a display name, a slot index, a
 * validated type code and a log tag. The tables share type codes but cover different sets of them,
 * so adding a source means extending each switch that should know it.
 */
package com.norveza.ad.splash2;

import android.text.TextUtils;

import com.bravadex.android.ad.api.AdSdkConfig;

import java.util.List;
import java.util.Map;

public class AdSourceUtils {

    /**
     * 判断该名称所依赖的动态功能模块是否已安装
     *
     * @param splitName 模块名称
     * @return 未配置依赖模块时返回 true，否则返回依赖模块的安装状态
     */
    public static boolean isSplitModuleInstalled(String splitName) {
        Map<String, List<String>> spiltDependOnModuleMap = AdSdkConfig.getSplitDependOnModuleMap();
        if (spiltDependOnModuleMap == null) {
            return true;
        }
        // Map keys are unique, so at most one entry matches. An entry with an empty key, or with a
        // null or empty dependency list, is skipped, and if none qualifies the method falls
        // through to true. For example, splitName "x" mapped to [] returns true without asking the
        // install delegate.
        for (Map.Entry<String, List<String>> item : spiltDependOnModuleMap.entrySet()) {
            String dependModuleKey = item.getKey();
            if (TextUtils.isEmpty(dependModuleKey) || !dependModuleKey.equals(splitName)) {
                continue;
            }
            List<String> dependOnUponModules = item.getValue();
            if (dependOnUponModules == null || dependOnUponModules.size() <= 0) {
                continue;
            }
            // Only this branch consults the install delegate, and its answer is returned as is.
            return AdSdkConfig.getSplitInstallDelegate().isModulesInstalled(dependOnUponModules);
        }
        return true;
    }


    /**
     * 预下载该名称所依赖的功能模块
     */
    public static void preInstallSplitModule(String splitName) {
        Map<String, List<String>> spiltDependOnModuleMap = AdSdkConfig.getSplitDependOnModuleMap();
        if (spiltDependOnModuleMap == null) {
            return;
        }
        // Matching works as in isSplitModuleInstalled, so a missing, empty-keyed or empty-listed
        // entry makes this a no-op. The loop does not break after a match, but unique keys allow
        // at most one preInstallModules call.
        for (Map.Entry<String, List<String>> item : spiltDependOnModuleMap.entrySet()) {
            String dependModuleKey = item.getKey();
            if (TextUtils.isEmpty(dependModuleKey) || !dependModuleKey.equals(splitName)) {
                continue;
            }
            List<String> dependOnUponModules = item.getValue();
            if (dependOnUponModules == null || dependOnUponModules.size() <= 0) {
                continue;
            }
            AdSdkConfig.getSplitInstallDelegate().preInstallModules(dependOnUponModules, null);
        }
        return;
    }

    /**
     * Any type without its own case, such as 1 or a negative value, gets the default name, so the
     * result is never null.
     */
    public static String getSourceName(int type) {
        String sourceName;
        switch (type) {
            case 2:
                sourceName = "穿山甲";
                break;
            case 3:
                sourceName = "汇川";
                break;
            case 4:
                sourceName = "阿里妈妈";
                break;
            case 5:
                sourceName = "优量汇";
                break;
            case 8:
                sourceName = "弘顺";
                break;
            case 13:
                sourceName = "快手";
                break;
            case 15:
                sourceName = "百青藤";
                break;
            case 16:
                sourceName = "Gold";
                break;
            case 18:
                sourceName = "AM";
                break;
            case 19:
                sourceName = "拼多多";
                break;
            default:
                sourceName = "青禾";
        }
        return sourceName;
    }


    /**
     * Types 1 to 4 map to the same number, and every other type yields 0. For example,
     * getSourceSlot(13) returns 0.
     */
    public static int getSourceSlot(int type) {
        int index = 0;
        switch (type) {
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 3:
                index = 3;
                break;
            case 4:
                index = 4;
                break;
        }
        return index;
    }


    /**
     * 校验广告源 type。
     * @param type 广告源type
     * @return 受支持的广告源返回其 type，否则返回 -1
     */
    public static int getSourceCodeIndex(int type) {
        // Unknown types stay at -1, and each supported case returns the type unchanged: 8 gives 8
        // and 6 gives -1. Type 1 passes here, although getSourceName and getAdQTag have no case of
        // their own for it.
        int index = -1;
        switch (type) {
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 3:
                index = 3;
                break;
            case 4:
                index = 4;
                break;
            case 5:
                index = 5;
                break;
            case 8:
                index = 8;
                break;
            case 13:
                index = 13;
                break;
            case 15:
                index = 15;
                break;
            case 16:
                index = 16;
                break;
            case 18:
                index = 18;
                break;
            case 19:
                index = 19;
                break;
            default:
                index = -1;
                break;
        }
        return index;
    }


    /**
     * Types 1 and 19 pass getSourceCodeIndex but fall to the default here and return
     * "unsupported", so the result is never null.
     */
    public static String getAdQTag(int type) {
        String tag;
        switch (type) {
            case 13:
                tag = "adQ_kuaishou";
                break;
            case 8:
                tag = "adQ-hongshun";
                break;
            case 18:
                tag = "adQ_kaijia_mix";
                break;
            case 15:
                tag = "adQ_baidu";
                break;
            case 5:
                tag = "adQ_gdt";
                break;
            case 16:
                tag = "adQ_px";
                break;
            case 4:
                tag = "adQ_mm";
                break;
            case 3:
                tag = "adQ-huichuan";
                break;
            case 2:
                tag = "adQ_tt";
                break;
            default:
                tag = "unsupported";
                break;

        }
        return tag;

    }

}
