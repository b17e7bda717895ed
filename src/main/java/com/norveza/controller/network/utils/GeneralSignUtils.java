/*
 * Builds request signatures from string parameter maps. Parameters are sorted by key and joined
 * into one string, which signWithAffix hashes with MD5 together with a secret that SignKeys
 * returns for the type's key. The type's location decides where the secret goes: before the
 * string, after it, or after it followed by an affix. sign is the current scheme; signLegacy and
 * signWithOrder are deprecated variants that join the parameters differently.
 */
package com.norveza.controller.network.utils;

import android.text.TextUtils;

import com.norveza.controller.network.constant.GeneralSignType;
import com.norveza.controller.network.constant.SignKeys;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class GeneralSignUtils {
     //先treeMap排序后，再拼接url键值对
    public static String sign(Map<String, String> map,GeneralSignType type) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        // Entries with empty keys are dropped here; if every key was empty, the loop adds nothing
        // and the signed text is just "skey=".
        final TreeMap<String, String> sortedMap = toSortedMap(map, true);
        StringBuilder  sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(ParamEncryptor.encodeValue(entry.getValue()));
            sb.append("&");
        }
        // For {b=2, a=1} the text is "a=" + encodeValue("1") + "&b=" + encodeValue("2") +
        // "&skey=", and only the hash of that is uppercased.
        String skey = "skey=";
        sb.append(skey);
        // 生成签名并转为大写
        return signString(type, sb.toString()).toUpperCase();
    }

    /**
     * String.compareTo orders keys by UTF-16 code units, so uppercase letters sort before
     * lowercase. Null or empty keys are logged and skipped, values are kept as they are, and an
     * empty or null input returns null.
     */
    public static TreeMap<String, String> toSortedMap(Map<String, String> map, final boolean ascending) {
        if (map == null || map.size() <= 0) {
            return null;
        }
        TreeMap<String, String> sortedMap = new TreeMap<>(
                new Comparator<String>() {
                    @Override
                    public int compare(String param1, String param2) {
                        return ascending ? param1.compareTo(param2) : param2.compareTo(param1);
                    }
                });
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key)) {
                sortedMap.put(key, entry.getValue());
            } else {
                NetLog.error("GeneralSigUtils", "empty key:" + key + ", value:" + value);
            }
        }
        return sortedMap;
    }

    /**
     * With a null affix, locations 1 and 2 ignore it, while any other location concatenates the
     * text "null" after the secret.
     */
    public static String signString(GeneralSignType type, String key) {
        return signWithAffix(type, key, null);
    }

    //用来计算key参数的签名值
    //@param  key  计算签名的键
    //@param  affix 一个附加参数(可以为null)
    //@return key签名的值
    public static String signWithAffix(GeneralSignType type, String key, String affix) {
        int typeKey = type.getKey();
        int signLoca = type.getLocation();
        // Throws when the type has -1 for either its key or its location.
        if (typeKey == -1 || signLoca == -1) {
            throw new RuntimeException("sgin type error");
        }
        try {
            String signKey = SignKeys.getSignKey(typeKey);
            String signKey2 = "";
            if (signLoca == 1) {
                signKey2 = Md5Utils.md5(signKey + key);
            } else if (signLoca == 2) {
                signKey2 = Md5Utils.md5(key + signKey);
            } else {
                signKey2 = Md5Utils.md5(key + signKey + affix);
            }
            return signKey2;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return "";
        }
    }

    // 普通签名
    @Deprecated
    public static String signLegacy(Map<String, String> params, GeneralSignType type) {
        if (params == null || params.size() <= 0) {
            return "";
        }
        // Unlike sign, values are raw, there is no "skey=" suffix and the hash's case is left
        // unchanged; {b=2, a=1} becomes "a=1&b=2".
        final TreeMap<String, String> sortedMap = toSortedMap(params, true);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
            sb.append("&");
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        sb.deleteCharAt(0); // 移除第一个&
        return signString(type, sb.toString());
    }

    @Deprecated
    public static String signWithOrder(Map<String, String> params, boolean ascending, GeneralSignType type) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        // Only the values are joined, in key order: {a=x, b=y} gives "xy" ascending and "yx"
        // descending.
        final TreeMap<String, String> sortedMap = toSortedMap(params, ascending);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
            sb.append(entry.getValue());
        }
        return signString(type, sb.toString());
    }
}
