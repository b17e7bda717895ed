package com.norveza.controller.network.data;

import com.norveza.controller.network.response.HttpException;

/**
 * 请求结果：HTTP 码、报文的 status/message、解析后的 data 和失败时的异常
 */
public class HttpResult<T> {

    /** 成功的报文状态 */
    public static final String STATUS_SUCCESS = "200";

    private int code;

    private String status;

    private String message;

    private T data;

    private String originJson;

    private byte[] originBytes;

    private HttpException httpException;

    public HttpResult() {
    }

    public HttpResult(HttpException exception) {
        this.httpException = exception;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccessCode() {
        return code == 200;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSuccessStatus() {
        return STATUS_SUCCESS.equals(status);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getResult() {
        return data;
    }

    public String getOriginJson() {
        return originJson;
    }

    public void setOriginJson(String originJson) {
        this.originJson = originJson;
    }

    public byte[] getOriginBytes() {
        return originBytes;
    }

    public void setOriginBytes(byte[] originBytes) {
        this.originBytes = originBytes;
    }

    public HttpException getHttpException() {
        return httpException;
    }

    public void setException(HttpException exception) {
        this.httpException = exception;
    }
}
