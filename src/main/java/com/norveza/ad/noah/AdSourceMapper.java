/*
 * Static lookup tables keyed by an ad network id or a type number. They build a request-parameter
 * map and return a display name, a module package name, a create-type index and an ad type code.
 * Each lookup is a switch with a fallback value, so unknown inputs never throw.
 */
package com.norveza.ad.noah;

import java.util.HashMap;
import java.util.Map;

public class AdSourceMapper {

    /**
     * Returns a new mutable map with the single key huichuan_ad_code; HashMap stores a null code
     * as a null value.
     */
    public static Map<String, String> buildHuichuanParams(String huichuanAdCode) {
        Map<String, String> params = new HashMap<>();
        params.put("huichuan_ad_code", huichuanAdCode);
        return params;
    }

    /**
     * Ids 1 to 10 map to fixed labels; any other id, including 0 and negative ids, keeps the
     * default label set before the switch.
     */
    public static String getAdnSourceName(int adnId) {
        String ret = "墨页";
        switch (adnId) {
            case 1:
                ret = "汇川";
                break;
            case 2:
                ret = "穿山甲";
                break;
            case 3:
                ret = "优量汇";
                break;
            case 4:
                ret = "弘顺";
                break;
            case 5:
                ret = "Gold";
                break;
            case 6:
                ret = "AM";
                break;
            case 7:
                ret = "百青藤";
                break;
            case 8:
                ret = "快手";
                break;
            case 9:
                ret = "阿里妈妈";
                break;
            case 10:
                ret = "HW";
                break;
        }
        return ret;
    }

    /**
     * Only ids 5 to 9 have a package name; every other id returns the placeholder unknow.
     * NoahSdkInitializer uses the result for module install checks.
     */
    public static String getAdnPackageName(int adnId) {
        String ret = "unknow";
        switch (adnId) {
            case 5:
                ret = "adQ_px";
                break;
            case 6:
                ret = "adQ_kaijia_mix";
                break;
            case 7:
                ret = "adQ_baidu";
                break;
            case 8:
                ret = "adQ_kuaishou";
                break;
            case 9:
                ret = "adQ_mm";
                break;
        }
        return ret;
    }

    /**
     * Shifts 2 to 5 down by one (for example, 4 becomes 3) and returns 0 for anything else,
     * including 1 and 6. NoahAdDataConverter applies it to an APK download status.
     */
    public static int toCreateTypeIndex(int index) {
        int ret = 0;
        switch (index) {
            case 5:
                ret = 4;
                break;
            case 4:
                ret = 3;
                break;
            case 3:
                ret = 2;
                break;
            case 2:
                ret = 1;
                break;
        }
        return ret;
    }

    public static int getAdType(int createType) {
        switch (createType) {
            case 2:
                return 2; // 穿山甲
            case 1:
                return 3; // 汇川
            case 3:
                return 5; // 优量汇
            case 4:
                return 8; // 弘顺
            case 5:
                return 16; // Gold
            case 6:
                return 18; // AM
            case 7:
                return 15; // baidu
            case 8:
                return 13; // kuaishou
            case 9:
                return 4; // 阿里妈妈
            case 10:
                return 20; // HW
            default:
                return -1;
        }
    }
}
