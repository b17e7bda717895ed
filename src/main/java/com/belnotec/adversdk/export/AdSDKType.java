/*
 * Lists the supported ad network SDKs, each with a numeric id, a lookup name and a module name.
 * Two static lookups turn a name or an id into a constant, and fall back to UNKNOWN when nothing
 * matches.
 */
package com.belnotec.adversdk.export;

import android.text.TextUtils;

public enum AdSDKType {
    /**
     * UNKNOWN has id -1, so getTypeByValue(-1) finds it by a real match and not by the fallback.
     */
    UNKNOWN(-1, "unknown", "unsupported"),
    HC(1, "huichuan", "adQ-huichuan"),// 汇川
    GDT(2, "tencent", "adQ_gdt"),//广点通
    TT(3, "pangolin", "adQ_tt"),//穿山甲
    HONGSHUN(4, "hongshun", "adQ-hongshun"),//鸿顺
    ALIMM(5, "alimm", "adQ_mm"),//阿里妈妈
    KUAISHOU(6, "kuaishou", "adQ_kuaishou"),//快手
    IFLY(7, "ifly", "adQ_ifly"), //讯飞
    BAIDU(8, "baidu", "adQ_baidu"), //百度
    PAIJIN(9, "paijin", "adQ_px"),
    KAIJIA(10, "kaijia", "adQ_kaijia_mix"),
    HUAWEI(11, "huawei", "adQ-huawei-pps"); //华为

    private String mSDKName;
    private String mModuleName;
    private int mSdkId;
    /**
     * Each constant repeats the module name passed to one enum value, e.g. MODULE_NAME_KUWEI
     * equals HUAWEI's "adQ-huawei-pps"; the hyphens and underscores must match exactly.
     */
    public static final String MODULE_NAME_HC = "adQ-huichuan";
    public static final String MODULE_NAME_HS = "adQ-hongshun";
    public static final String MODULE_NAME_MM = "adQ_mm";
    public static final String MODULE_NAME_GDT = "adQ_gdt";
    public static final String MODULE_NAME_TT = "adQ_tt";
    public static final String MODULE_NAME_KS = "adQ_kuaishou";
    public static final String MODULE_NAME_IFLY = "adQ_ifly";
    public static final String MODULE_NAME_BAIDU = "adQ_baidu";
    public static final String MODULE_NAME_PX = "adQ_px";
    public static final String MODULE_NAME_KAIJIA = "adQ_kaijia_mix";
    public static final String MODULE_NAME_KUWEI = "adQ-huawei-pps";

    AdSDKType(int id, String SDKName, String moduleName) {
        this.mSDKName = SDKName;
        this.mSdkId = id;
        this.mModuleName = moduleName;
    }

    public String getName() {
        return mSDKName;
    }

    public int getSdkId() {
        return mSdkId;
    }

    public String moduleName() {
        return mModuleName;
    }

    /**
     * Compares by exact, case-sensitive name: "tencent" gives GDT, while "Tencent" or null gives
     * UNKNOWN, since no constant has a null name.
     */
    public static AdSDKType getTypeByValue(String name) {
        for (AdSDKType adType : AdSDKType.values()) {
            if (TextUtils.equals(adType.getName(), name)) {
                return adType;
            }
        }
        return UNKNOWN;
    }

    /**
     * The ids are unique, so at most one constant can match; an id such as 12 gives UNKNOWN.
     */
    public static AdSDKType getTypeByValue(int id) {
        for (AdSDKType adType : AdSDKType.values()) {
            if (adType.getSdkId() == id) {
                return adType;
            }
        }
        return UNKNOWN;
    }
}
