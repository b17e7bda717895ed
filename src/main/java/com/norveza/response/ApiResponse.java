/*
 * Mutable result holder with an error code defaulting to "200", an empty message, and a success
 * flag defaulting to false. It also keeps a string-keyed map of extra values. A fresh instance
 * thus reports code "200" yet not success, so the flag has to be set on its own.
 */
package com.norveza.response;

import java.util.HashMap;

public class ApiResponse {

    private String errCode = "200";
    private String errMsg = "";
    private boolean success = false;
    private HashMap<String,Object> extras = new HashMap<>();

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getExtra(String key){
        // Returns null for a key never put. The caller must cast the Object to the type it stored.
        return extras.get(key);
    }

    public void putExtra(String key,Object val){
        // Putting an existing key replaces its earlier value.
        extras.put(key,val);
    }
}
