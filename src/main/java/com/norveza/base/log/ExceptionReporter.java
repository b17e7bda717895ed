/*
 * Turns maps of diagnostic fields into JSON reports and passes them to one registered
 * ExceptionListener, which decides where they go. Each public method builds or filters its map and
 * calls report with a fixed numeric type. report wraps the map as {"anExceptionType": type,
 * "content": {...}}. Warnings and errors also depend on the host OS version check. Crash, info,
 * network, book, chapter and month-state reports do not. If no listener is set, reports are built
 * and then dropped.
 */
package com.norveza.base.log;

import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.support.global.AppLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常上报
 */
public class ExceptionReporter {
    private static ExceptionListener listener;

    public static void setListener(ExceptionListener listener) {
        ExceptionReporter.listener = listener;
    }

    /**
     * Null maps are dropped here, but an empty map still produces a report with empty content. If
     * a put fails, the error is logged and whatever was already added is still sent.
     */
    private static void report(int type, Map<String, String> params) {
        if (params == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("anExceptionType", type);
            json.put("content", new JSONObject(params));
        } catch (JSONException e) {
            AppLog.errorTrace(LOGTAG, e);
        }

        String logInfo = json.toString();
        if (listener != null && !TextUtils.isEmpty(logInfo)) {
            listener.onReport(logInfo);
        }
    }

    /**
     * Crashes skip both the enable check and the emptiness test, so an empty map is still
     * reported.
     */
    public static void reportCrash(Map<String, String> params) {
        report(7, params);
    }


    public static void reportWarning(Map<String, String> params) {
        if (!isReportEnabled()) {
            return;
        }
        if (params != null && !params.isEmpty()) {
            report(2, params);
        }
    }


    public static void reportError(Map<String, String> params) {
        if (!isReportEnabled()) {
            return;
        }
        if (params != null && !params.isEmpty()) {
            report(1, params);
        }
    }

    /**
     * Returns true only when the host's OS version string is exactly "1060". Any other value,
     * including null, disables warnings and errors.
     */
    private static boolean isReportEnabled() {
        final NorvezaHost host = ServiceManager.getService(NorvezaHost.class);
        String ver = host.getOsVersion();
        return TextUtils.equals(ver, "1060");
    }

    public static void reportInfo(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            report(3, params);
        }
    }

    /**
     * Null or empty responses are ignored. Otherwise the whole response becomes the single
     * network_error_log field.
     */
    public static void reportNetworkError(String response) {
        if (!TextUtils.isEmpty(response)) {
            Map<String, String> params = new HashMap<>();
            params.put("network_error_log", response);
            report(5, params);
        }
    }

    /**
     * 发送书籍页面异常日志
     */
    public static void reportBookError(String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("exceptionMsg", "bookId=" + bookId);
        report(10, params);
    }

    /**
     * 发送章节异常日志
     */
    public static void reportChapterError(String chapterId) {
        Map<String, String> params = new HashMap<>();
        params.put("exceptionMsg", "bookId=" + chapterId);
        report(11, params);
    }


    public static void reportMonthStateChange(String oldState, String newState, String message){
        Map<String, String> params = new HashMap<>();
        params.put("exceptionMsg", "oldMonthState=" + oldState + ",newMonthState=" + newState + "stackInfo=" + message);
        report(12, params);
    }

    public static void reportMonthStateError(String oldState, String newState, String message){
        Map<String, String> params = new HashMap<>();
        params.put("exceptionMsg", "oldMonthState=" + oldState + ",newMonthState=" + newState + "stackInfo=" + message);
        report(13, params);
    }

    public interface ExceptionListener {
        void onReport(String log);
    }

    private final static String LOGTAG = "ReportExceptionAisle";
}
