package com.norveza.controller.network.data;

/**
 * 请求任务的结果：结果码、提示文字、解析后的对象和失败时的异常
 */
public class Result<T> {

    private Integer code = 0;

    private String msg;

    private T result;

    private transient Throwable exception;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * 请求成功（HTTP 200）
     */
    public boolean isSuccessCode() {
        return code != null && code == 200;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    /**
     * 取另一个结果的全部内容；为 null 时不变
     */
    public void cloneResult(Result<T> other) {
        if (other == null) {
            return;
        }
        code = other.code;
        msg = other.msg;
        result = other.result;
        exception = other.exception;
    }
}
