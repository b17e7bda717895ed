/*
 * Bundles a request's status code, parameter map, result text, uid and exception. It turns them
 * into report parameters only for a fixed set of status codes.
 */
package com.norveza.base.report.error;

import android.text.TextUtils;

import com.norveza.support.global.AppLog;

import java.util.Map;

public class ResultReport {

    private String statusCode;
    private Map<String, String> params;
    private String result;
    private String uid;
    private Throwable exception;

    public ResultReport(String statusCode, Map<String, String> params, String result, String uid, Throwable exception) {
        this.statusCode = statusCode;
        this.params = params;
        this.result = result;
        this.uid = uid;
        this.exception = exception;
    }

    public Throwable getException() {
        return exception;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getResult() {
        return result;
    }

    public Map<String, String> toParams() {
        String statusCode = getStatusCode();
        // An empty or null code becomes "null". This keeps the string switch from throwing on null
        // and lets it match the "null" case.
        if (TextUtils.isEmpty(getStatusCode())) {
            statusCode = "null";
        }
        switch (statusCode) {
            case "10103":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
            case "10":
            case "11":
            case "12":
            case "14":
            case "25":
            case "26":
            case "301":
            case "302":
            case "303":
            case "304":
            case "401":
            case "402":
            case "403":
            case "451":
            case "452":
            case "453":
            case "null":
                // Writes into the map given to the constructor and returns that same map, so the
                // caller's map gains the keys result, errorCode and exceptionMsg.
                Map<String, String> params = getParams();
                params.put("result", getResult());
                params.put("errorCode", statusCode);
                params.put("exceptionMsg", AppLog.getErrorSummary(getException()));
                return params;
            // Any code outside the list, for example "404" or "200", yields null, so callers must
            // expect a null map.
            default:
                return null;
        }
    }
}
