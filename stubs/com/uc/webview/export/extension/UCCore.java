package com.uc.webview.export.extension;

import android.webkit.ValueCallback;

import java.util.Map;

/**
 * Stand-in for the UC WebView SDK's UCCore. No UC core is loaded here, so core events have no
 * receiver; the log switch is kept.
 */
public class UCCore {
    private static boolean sPrintLog;

    public static void setPrintLog(boolean printLog) {
        sPrintLog = printLog;
    }

    public static Object notifyCoreEvent(int type, Map<String, String> params, ValueCallback<Object> callback) {
        return null;
    }
}
