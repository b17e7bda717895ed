/*
 * Parses JSON text into a given type with the Gson from GsonFactory, logging syntax errors and
 * returning null instead of throwing.
 */
package com.norveza.controller.network.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * json解析工具类
 * 
 */
public class JsonUtils {

    /**
     * json字符串转对象
     * 
     * @param jsonStr
     *            json字符串
     * @param type
     *            对象类型
     * @return 对象
     */
    public static <T> T fromJson(String jsonStr, Type type, String requestTag) {
	final Gson gson = GsonFactory.createGson();
	T t = null;
	try {
	    t = gson.fromJson(jsonStr, type);
	    return t;
	} catch (JsonSyntaxException e) {
	    NetLog.debug("JsonUtils", "request: [" + requestTag + "]  parse data error !!! error is " + e.getMessage());
	    e.printStackTrace();
	    // t is still null here because the assignment inside try did not complete, so a syntax
	    // error yields null; requestTag is used only in the log line.
	    return t;
	}
    }

}
