/*
 * Adds encryption marker fields to request parameter maps and encodes their values. A static flag
 * decides whether the type fields hold 1 or -1. It is set from the network config when the SDK is
 * initialized, can be changed through setEncrypt, and is mirrored into SignSwitch. On the usual
 * path, applyEncryption adds the fields and encodeValues then encodes every other value. The
 * legacy and URL-free paths instead encode the values first, join the keys, and then add the
 * fields themselves.
 */
package com.norveza.controller.network.utils;

import android.text.TextUtils;

import com.norveza.controller.network.constant.NetworkConfig;
import com.norveza.controller.network.constant.SignSwitch;
import com.norveza.controller.network.data.RequestParams;

import java.util.Map;

/**
 * V3请求的加密工具类
 * <p/>
 * 通过encryptRequest()进行请求参数的加密
 *
 */
public class EncryptUtils {

    /**
     * 是否加密，默认加密
     */
    private static boolean encryptEnabled = true;

    static {
        // The config value is read only once, when the class loads, so the default of true stays
        // in place if the SDK is not yet initialized by then.
        if (NetworkConfig.getInstance().isSdkInitialized()) {
            encryptEnabled = NetworkConfig.getInstance().isHttpsEnabled();
        }
        // Signing follows the encryption flag from class load onward, so the two start out in
        // agreement.
        SignSwitch.setSignEnabled(encryptEnabled);
    }

    /**
     * 是否开启加密
     *
     * @param enable 是否加密
     */
    public static void setEncrypt(boolean enable) {
        // Both values change together so that signing and the encryption fields stay in step.
        encryptEnabled = enable;
        SignSwitch.setSignEnabled(enable);
    }

    /**
     * 判断当前的请求数据是否加密
     *
     * @return 是否加密
     */
    public static boolean isEncrypt() {
        return encryptEnabled;
    }

    /**
     * 对请求所需的参数进行加密
     *
     * @param request 请求的对象
     */
    public static void encryptRequest(RequestParams request) {
        // The map from getParams is changed in place, and the request's already-encoded flag
        // decides whether the joined key list goes through ParamEncryptor.
        applyEncryption(request.getParams(), encryptEnabled, request.isAlreadyEncoded());
    }

    /**
     * 通过是否加密对map进行加密需要的业务参数的填充。
     *
     * @param map           请求的参数
     * @param isRequestEnc  是否要加密，如果为true，需要添加加密的字段
     * @param isRequestEncd 是否参数需要编码
     */
    public static void applyEncryption(Map<String, String> map, boolean isRequestEnc, boolean isRequestEncd) {

        // request key list
        String key = joinKeys(map);

        // The key list was joined before these three fields go in, so it names only the caller's
        // parameters; for keys a and b with encoding off, reqEncryptParam becomes "a:b", and both
        // type fields become "1" when encryption is on or "-1" when it is off.
        map.put("resEncryptType", String.valueOf(isRequestEnc ? 1 : -1));
        map.put("reqEncryptType", String.valueOf(isRequestEnc ? 1: -1));
        map.put("reqEncryptParam", isRequestEncd ? ParamEncryptor.encrypt(key) : key);

    }

    public static void encodeValuesDefault(Map<String, String> map) {
        encodeValues(map, false);
    }

    /**
     * 把map中的每个字段进行encode，加密相关的字段除外
     *
     * @param map 待encode的map
     */
    public static void encodeValues(Map<String, String> map, boolean isAddSpace) {

        if (map != null && !map.isEmpty()) {

            for (String key : map.keySet()) {

                // The three encryption fields are skipped so that values added by applyEncryption
                // keep their form; every other value is replaced through M9Util, with isAddSpace
                // passed on.
                if (!TextUtils.equals("reqEncryptParam", key) && !TextUtils.equals("reqEncryptType", key)
                        && !TextUtils.equals("resEncryptType", key)) {
                    map.put(key, M9Util.m9Encode(map.get(key), isAddSpace));
                }
            }
        }
    }

    /**
     * 对所有的参数进行encode
     *
     * @param params 待encode的参数
     */
    @Deprecated
    public static void encodeLegacy(Map<String, String> params) {

        // A null or empty map returns here without any encryption fields being added.
        if (params == null || params.isEmpty()) {
            return;
        }

        // Values are encoded before the key list is built and the encryption fields are added, so
        // those fields are not encoded by this loop.
        for (String key : params.keySet()) {

            String value = params.get(key);

            // 每个value中需要先encode <br/>
            value = M9Util.m9Encode(value);
            params.put(key, value);
        }

        // request keys <br/>
        String requestKey = joinKeys(params);

        // 填充 请求和返回的 参数加密的参数内容 <br/>
        putLegacyFields(params, requestKey);
    }


    /**
     * 对所有的参数进行Encode，不经过UrlEncode过程
     *
     * @param params 需要进行编码的参数
     * @return 请求所用的请求的参数
     */
    public static String encodeWithoutUrl(Map<String, String> params) {

        if(params != null && !params.isEmpty()){

            for(String key : params.keySet()){

                String value = params.get(key);
                // 每个value中需要先encode
                value = M9Util.m9EncodeWithoutUrlEncode(value);
                params.put(key, value);
            }

            String keys = joinKeys(params);
            // put encryption fields
            putEncryptFields(params, keys);
            // Returns the key list joined before the encryption fields were added, e.g. "a:b"; a
            // null or empty map gets no fields and yields an empty string.
            return keys;
        }
        return "";
    }

    /**
     * 把全部参数的key用冒号拼接起来
     *
     * @param params 所有的网络请求的参数
     * @return 拼接好的key，参数为空时返回空字符串
     */
    public static String joinKeys(Map<String, String> params) {

        // 拼接网络请求的全部参数
        if(params != null && params.size() > 0){

            StringBuilder keys = new StringBuilder();

            for(String key : params.keySet()){
                // Keys follow the map's iteration order; for keys a and b the builder holds
                // "a:b:", and the trailing colon is then removed.
                keys.append(key).append(":");
            }
            // 去掉最后一个冒号
            keys.replace(keys.length()-1, keys.length(),"");
            return keys.toString();
        }

        return "";
    }

    /**
     * 添加返回，请求的 参数加密的内容到已有的参数列表中，名字写死，参数名字不能更改。
     *
     * @param params      已有的参数
     * @param encodedKeys 请求参数keys
     */
    @Deprecated
    public static void putLegacyFields(Map<String, String> params, String encodedKeys) {
        params.put("reqEncryptType", String.valueOf(encryptEnabled ? 1 : -1));
        // ":resEncryptType" is appended before ParamEncryptor runs, so for keys a and b the input
        // is "a:b:resEncryptType"; reqEncryptType is not in that list.
        params.put("reqEncryptParam", ParamEncryptor.encrypt(encodedKeys + ":resEncryptType"));

        String encryptSwitch = String.valueOf(encryptEnabled ? 1 : -1);
        // resEncryptType 需要编码处理
        params.put("resEncryptType", M9Util.m9Encode(encryptSwitch));
    }

    /**
     * 添加返回，请求的 参数加密的内容到已有的参数列表中，名字写死，参数名字不能更改。
     *
     * @param params      已有的参数
     * @param encodedKeys 请求参数keys
     */
    public static void putEncryptFields(Map<String, String> params, String encodedKeys) {
        // Writes the same fields as putLegacyFields, but reqEncryptParam holds the plain key list
        // with ":resEncryptType" appended, and resEncryptType is encoded without URL encoding.
        params.put("reqEncryptType", String.valueOf(encryptEnabled ? 1 : -1));
        // 不需要加密
        params.put("reqEncryptParam", encodedKeys + ":resEncryptType");

        String encryptSwitch = String.valueOf(encryptEnabled ? 1 : -1);
        // resEncryptType 需要编码处理
        params.put("resEncryptType", M9Util.m9EncodeWithoutUrlEncode(encryptSwitch));
    }

    /**
     * 原样返回
     *
     * @param str 原字符串
     * @return 就是原字符串
     */
    public static String passThrough(String str) {
        // Returns its argument unchanged, null included.
        return str;
    }
}
