/*
 * Carries one error report, made of a bid, an error code and a message, and flattens it into a
 * string map for reporting. The CODE_ fields list the code strings available to callers.
 */
package com.norveza.base.report.error;

import java.util.HashMap;
import java.util.Map;

public class ErrorInfo {
    private String bid;
    private String errorCode;
    private String errorMessage;

    public static String CODE_1001 = "1001";
    public static String CODE_1003 = "1003";
    public static String CODE_1004 = "1004";
    public static String CODE_1005 = "1005";
    public static String CODE_1006 = "1006";
    public static String CODE_1007 = "1007";
    public static String CODE_1008 = "1008";
    public static String CODE_1009 = "1009";
    public static String CODE_1010 = "1010";

    public ErrorInfo(String bid,String errorCode,String errorMessage){
        this.bid = bid;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }


    public String getBid() {
        return bid;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Map<String,String> toMap(){
        // toMap stores the message under the key exceptionMsg rather than errorMessage. Null
        // fields are put as null values, which HashMap accepts.
        Map<String,String> params = new HashMap<>(16);
        params.put("errorCode",getErrorCode());
        params.put("exceptionMsg",getErrorMessage());
        params.put("bid",getBid());
        return params;
    }
}
