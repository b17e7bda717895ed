package com.elravo.sdk.common.net.request;

/**
 * 网络错误信息：错误码和原因
 */
public class NetErrorInfo extends RuntimeException {

    private final int code;

    public NetErrorInfo(int code, String message) {
        super(message);
        this.code = code;
    }

    public NetErrorInfo(int code, Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
