/*
 * Captures a failed network call (action code, error code, url, response content, uid and message)
 * and turns it into a report map, unless the message names a socket timeout, an unknown host or no
 * network.
 */
package com.norveza.base.report.error;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NetworkErrorInfo {
    private int actionCode;
    private int errorCode;
    private String url;
    private String content;
    private String uid;
    private String errorMessage;
    public NetworkErrorInfo(int actionCode,int errorCode,String url,String content,String uid,String errorMessage){
        this.actionCode = actionCode;
        this.errorCode = errorCode;
        this.url = url;
        this.content = content;
        this.uid = uid;
        this.errorMessage = errorMessage;
    }

    public int getActionCode() {
        return actionCode;
    }

    public String getContent() {
        return content;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getUrl() {
        return url;
    }

    public Map<String,String> toMap(){
        String errorMessage = getErrorMessage();
        // A null or empty message skips the filter and is still reported.
        if(!TextUtils.isEmpty(errorMessage)){
            //相关异常不上报
            if(errorMessage.contains("SocketTimeoutException") || errorMessage.contains("UnknownHostException") || errorMessage.contains("no network")){
                return null;
            }
        }
        Map<String,String> params = new HashMap<>(16);
        // The int codes are stored as decimal strings, the content goes under the key result, and
        // uid is not included.
        params.put("actionCode",String.valueOf(getActionCode()));
        params.put("exceptionMsg",errorMessage);
        params.put("errorCode",String.valueOf(getErrorCode()));
        params.put("url",getUrl());
        params.put("result",getContent());
        return params;
    }
}
