package com.norveza.controller.network.data;

import com.norveza.controller.network.response.HttpException;

/**
 * 返回报文的外层：status、message 和未解析的 data 文本
 */
public class HttpOriginResult {

    private String status;

    private String message;

    private String data;

    private HttpException httpException;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public HttpException getHttpException() {
        return httpException;
    }

    public void setException(HttpException exception) {
        this.httpException = exception;
    }

    public boolean isException() {
        return httpException != null;
    }
}
