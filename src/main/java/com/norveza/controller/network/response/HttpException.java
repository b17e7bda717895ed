package com.norveza.controller.network.response;

/**
 * 网络请求异常：携带说明文字和引起它的原始异常
 */
public class HttpException extends Exception {

    private String message;

    private Throwable exception;

    private String code;

    public HttpException(String message) {
        this.message = message;
    }

    public HttpException(Throwable exception) {
        this.exception = exception;
        this.message = exception == null ? null : exception.getMessage();
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
