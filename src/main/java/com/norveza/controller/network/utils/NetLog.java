package com.norveza.controller.network.utils;

import android.text.TextUtils;
import android.util.Log;

import com.norveza.controller.network.constant.NetworkConfig;

/**
 * 网络库日志打印工具类
 */
public class NetLog {

    /**
     * 网络工具的log level<br/>
     */
    private static int logLevel = Log.VERBOSE;

    /**
     * 打印调试信息
     *
     * @param subTag  需要打印的日志的 sub tag
     * @param message 需要打印的日志信息
     */
    public static void debug(String subTag, String message) {

        // 根据共享包配置模式决定是否输出日志
        if (!NetworkConfig.getInstance().isDebug()) {
            // Nothing is logged or written to file unless the SDK is in debug mode.
            return;
        }

        // 构造打印的tag
        String tag = buildTag(subTag);
        // With logLevel at VERBOSE, the lowest level, this check passes; a level above DEBUG would
        // silence debug output. Empty messages are skipped.
        if (Log.DEBUG >= logLevel && !TextUtils.isEmpty(message)) {
            // 输出网络请求日志
            writeLogFile(tag, message);
            Log.d(tag, message + " ");
        }

    }

    /**
     * 构造 网络库log 的前缀
     * @param subTag 子tag
     * @return 构造好的tag内容
     */
    private static String buildTag(String subTag) {
        // Example: subTag "JsonUtils" gives the tag "sq_net_JsonUtils".
        return "sq_net_" + subTag;
    }

    /**
     * 打印错误信息
     *
     * @param subTag  需要打印的日志的 sub tag
     * @param message 需要打印的日志信息
     */
    public static void error(String subTag, String message) {

        // 根据共享包配置模式决定是否输出日志
        if (!NetworkConfig.getInstance().isDebug()) {
            return;
        }

        // 构造打印的tag
        String tag = buildTag(subTag);
        if (Log.ERROR >= logLevel && !TextUtils.isEmpty(message)) {
            // 输出网络请求日志
            writeLogFile(tag, message);
            Log.e(tag, message + " ");
        }
    }

    /**
     * 打印错误信息
     * @param subTag 需要打印的日志的sub tag
     * @param e 异常信息
     */
    public static void error(String subTag, Throwable e) {

        // 根据共享包配置模式决定是否输出日志
        if (!NetworkConfig.getInstance().isDebug()) {
            return;
        }

        // A null throwable logs nothing.
        if (e == null) {
            return;
        }
        error(subTag, Log.getStackTraceString(e));
    }

    /**
     * 写到Log文件
     *
     * @param tag           日志的tag
     * @param logRequestUrl 日志内容
     */
    private static void writeLogFile(String tag, String logRequestUrl) {
        // Writing to file needs the cache setting on as well as debug mode.
        if (!NetworkConfig.getInstance().isCacheEnabled()) {
            return;
        }
        FileLogger.getInstance().writeLog(tag + " ==== " +logRequestUrl);
    }

}
