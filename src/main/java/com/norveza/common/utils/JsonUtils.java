/*
 * Wraps JSON work: fastjson for parsing into a class, Gson for writing, and org.json helpers for
 * URL-decoding a field and turning a string list into a JSONArray. The methods that catch errors
 * log them through AppLog and return null or a fallback value.
 */
package com.norveza.common.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bravadex.android.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norveza.support.global.AppLog;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json工具类
 */
public class JsonUtils {
    private static final String TAG = CommonUtils.addSqPrefix("JsonUtils");

    /**
     * 反序列化json
     *
     * @param json 被指定转化的json
     * @param type 指定序列化的class
     * @param <T>  序列化结果
     * @return 如果不是指定格式的json, 则返回null
     */
    public static <T> T fromJson(String json, Class<T> type) {
        T object = null;
        try {
            // Parsing uses fastjson while toJson uses Gson, so a round trip goes through two
            // different libraries.
            object = JSON.parseObject(json, type);
        } catch (JsonSyntaxException | JSONException e) {
            AppLog.errorTrace(TAG, e);
        }
        return object;
    }

    /**
     * 序列化
     */
    public static <T> String toJson(T object) {
        // Creates a new Gson with default settings on each call, which leaves out null fields.
        return new Gson().toJson(object);
    }

    /**
     * Returns "" for a null object, an empty key, a missing key, an empty value or a decode
     * failure. Otherwise it URL-decodes the value as UTF-8; for example, "a%20b" becomes "a b".
     */
    public static String getDecodedString(JSONObject jsonObject, String feild) {
        if (jsonObject == null) {
            return "";
        }

        if (TextUtils.isEmpty(feild)) {
            return "";
        }

        if (jsonObject.has(feild)) {
            try {
                String encodeString = jsonObject.getString(feild);
                if (!TextUtils.isEmpty(encodeString)) {
                    return URLDecoder.decode(encodeString, "UTF-8");
                }
            } catch (Exception e) {
                AppLog.errorTrace(TAG, e);
            }
        }
        return "";
    }

    /**
     * Null or empty input is returned as it is, and the original string is also returned if
     * encoding fails.
     */
    public static String urlEncode(String decoded) {
        if (TextUtils.isEmpty(decoded)) {
            return decoded;
        } else {
            try {
                return URLEncoder.encode(decoded, "UTF-8");
            } catch (Exception e) {
                AppLog.errorTrace(TAG, e);
            }
        }
        return decoded;
    }

    /**
     * 将字符串数组转为数组JSON数组
     */
    public static JSONArray toJsonArray(List<String> str){
        // A null or empty list gives an empty array; otherwise the elements are added in list
        // order.
        JSONArray jsonArr = new JSONArray();
        if(str != null && str.size() > 0){
            for(final String s : str){
                jsonArr.put(s);
            }
        }
        return jsonArr;
    }
}
